// Stand-in for LeanCloud IM's AVIMConversationCallback: told on the main thread when a conversation call ends, with null on success.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCallback {

    public abstract void done(AVIMException e);
}
