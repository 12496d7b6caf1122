package com.avoscloud.leanchatlib.model;

import com.avos.avoscloud.im.v2.AVIMMessage;

import java.util.Map;

/**
 * A group notice shown as one line; its attrs hold "action" (join_group, leave_group,
 * update_announcement or show_text) and "detail".
 */
public class NotificationMessage extends AVIMMessage {
  private Map<String, Object> attrs;

  public Map<String, Object> getAttrs() {
    return attrs;
  }

  public void setAttrs(Map<String, Object> attrs) {
    this.attrs = attrs;
  }
}
