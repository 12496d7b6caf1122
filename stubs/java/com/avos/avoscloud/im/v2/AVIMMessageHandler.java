// Stand-in for LeanCloud IM's AVIMMessageHandler: told on the main thread of each message that reaches an open client of this process.
package com.avos.avoscloud.im.v2;

public abstract class AVIMMessageHandler {

    public abstract void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client);
}
