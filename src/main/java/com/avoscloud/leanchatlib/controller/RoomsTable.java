package com.avoscloud.leanchatlib.controller;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The signed-in chat user's recent conversations, each with its count of unread messages; kept in
 * the app's preferences, one file per user.
 */
public class RoomsTable {
  private final SharedPreferences preferences;

  RoomsTable(Context context, String userId) {
    preferences = context.getSharedPreferences("chat_rooms_" + userId, Context.MODE_PRIVATE);
  }

  /**
   * Adds the conversation with no unread messages; one already there keeps its count.
   */
  public void insertRoom(String conversationId) {
    if (!preferences.contains(conversationId)) {
      preferences.edit().putInt(conversationId, 0).apply();
    }
  }

  public void deleteRoom(String conversationId) {
    preferences.edit().remove(conversationId).apply();
  }

  public List<String> getRoomIds() {
    return new ArrayList<String>(preferences.getAll().keySet());
  }

  public int getUnreadCount(String conversationId) {
    return preferences.getInt(conversationId, 0);
  }

  public void increaseUnreadCount(String conversationId) {
    preferences.edit().putInt(conversationId, getUnreadCount(conversationId) + 1).apply();
  }

  public void clearUnread(String conversationId) {
    preferences.edit().putInt(conversationId, 0).apply();
  }

  public void clearAllUnread() {
    SharedPreferences.Editor editor = preferences.edit();
    for (Map.Entry<String, ?> room : preferences.getAll().entrySet()) {
      editor.putInt(room.getKey(), 0);
    }
    editor.apply();
  }
}
