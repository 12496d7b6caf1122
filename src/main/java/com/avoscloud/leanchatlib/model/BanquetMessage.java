package com.avoscloud.leanchatlib.model;

import com.avos.avoscloud.im.v2.AVIMMessage;

import java.util.Map;

/**
 * A chat message linking a banquet; its attrs hold the Constants.BanquetLink* fields.
 */
public class BanquetMessage extends AVIMMessage {
  private Map<String, Object> attrs;

  public Map<String, Object> getAttrs() {
    return attrs;
  }

  public void setAttrs(Map<String, Object> attrs) {
    this.attrs = attrs;
  }
}
