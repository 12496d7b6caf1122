package com.avoscloud.leanchatlib.event;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;

/**
 * Posted on the default EventBus, on the main thread, for each message the signed-in chat user
 * receives.
 */
public class ImTypeMessageEvent {
  public AVIMMessage message;
  public AVIMConversation conversation;
}
