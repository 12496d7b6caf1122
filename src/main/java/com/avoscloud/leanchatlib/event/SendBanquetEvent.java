/*
 * Event carrying banquet details a user chose to send in chat.
 */
package com.avoscloud.leanchatlib.event;

import java.util.HashMap;

public class SendBanquetEvent {
  public HashMap<String, Object> banquetInfo;
}
