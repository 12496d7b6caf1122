package com.avoscloud.leanchatlib.controller;

import android.content.Context;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avoscloud.leanchatlib.R;
import com.avoscloud.leanchatlib.event.ImTypeMessageEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat session of one user: init, setupManagerWithUserId and openClient sign in; then the
 * single and banquet group conversations are found or created here, and each message received is
 * recorded in the rooms table and posted as an ImTypeMessageEvent.
 */
public class ChatManager {
  private static final String ATTR_TYPE = "type";
  private static final String ATTR_BANQUET_ID = "banquetId";
  private static final int TYPE_SINGLE = 0;
  private static final int TYPE_GROUP = 1;
  private static final String DEFAULT_SERVICE_ID = "10000";

  private static ChatManager chatManager;

  private Context context;
  private String selfId;
  private AVIMClient imClient;
  private boolean connect;
  private RoomsTable roomsTable;

  public static synchronized ChatManager getInstance() {
    if (chatManager == null) {
      chatManager = new ChatManager();
    }
    return chatManager;
  }

  public void init(Context context) {
    this.context = context.getApplicationContext();
    AVIMMessageManager.registerDefaultMessageHandler(new AVIMMessageHandler() {
      @Override
      public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        // Clients opened earlier for another user of this process are not this session's.
        if (client.getClientId().equals(selfId)) {
          roomsTable.insertRoom(conversation.getConversationId());
          roomsTable.increaseUnreadCount(conversation.getConversationId());
          ImTypeMessageEvent event = new ImTypeMessageEvent();
          event.message = message;
          event.conversation = conversation;
          EventBus.getDefault().post(event);
        }
      }
    });
  }

  /**
   * Starts the session of userId; it is connected once openClient succeeds.
   */
  public void setupManagerWithUserId(String userId) {
    selfId = userId;
    imClient = null;
    connect = false;
    roomsTable = new RoomsTable(context, userId);
  }

  /**
   * callback may be null.
   */
  public void openClient(final AVIMClientCallback callback) {
    imClient = AVIMClient.getInstance(selfId);
    imClient.open(new AVIMClientCallback() {
      @Override
      public void done(AVIMClient client, AVIMException e) {
        connect = e == null;
        if (callback != null) {
          callback.done(client, e);
        }
      }
    });
  }

  /**
   * The signed-in chat user's id; null before setupManagerWithUserId.
   */
  public String getSelfId() {
    return selfId;
  }

  public boolean isConnect() {
    return connect;
  }

  public AVIMClient getImClient() {
    return imClient;
  }

  public RoomsTable getRoomsTable() {
    return roomsTable;
  }

  public void deleteRoomByConID(String conversationId) {
    roomsTable.deleteRoom(conversationId);
  }

  public static boolean isCustomerService(String userId) {
    return DEFAULT_SERVICE_ID.equals(userId);
  }

  public static String getDefaultServiceID() {
    return DEFAULT_SERVICE_ID;
  }

  /**
   * The single chat of this user and userId, created on first use.
   */
  public void fetchConversationWithUserId(final String userId,
                                          final AVIMConversationCreatedCallback callback) {
    if (imClient == null) {
      callback.done(null, new AVIMException("chat not signed in"));
      return;
    }
    List<String> members = new ArrayList<String>();
    members.add(userId);
    members.add(selfId);
    AVIMConversationQuery query = imClient.getQuery();
    query.whereEqualTo("attr." + ATTR_TYPE, TYPE_SINGLE);
    query.containsMembers(members);
    List<String> others = new ArrayList<String>();
    others.add(userId);
    Map<String, Object> attributes = new HashMap<String, Object>();
    attributes.put(ATTR_TYPE, TYPE_SINGLE);
    findOrCreate(query, others, "", attributes, callback);
  }

  /**
   * The group chat of a banquet. The first to fetch it creates it, with customer service and
   * themselves as members; others join it with addMembers.
   */
  public void fetchConversationWithBanquetId(final Integer banquetId,
                                             final AVIMConversationCreatedCallback callback) {
    if (imClient == null) {
      callback.done(null, new AVIMException("chat not signed in"));
      return;
    }
    AVIMConversationQuery query = imClient.getQuery();
    query.whereEqualTo("attr." + ATTR_TYPE, TYPE_GROUP);
    query.whereEqualTo("attr." + ATTR_BANQUET_ID, banquetId);
    List<String> members = new ArrayList<String>();
    members.add(DEFAULT_SERVICE_ID);
    Map<String, Object> attributes = new HashMap<String, Object>();
    attributes.put(ATTR_TYPE, TYPE_GROUP);
    attributes.put(ATTR_BANQUET_ID, banquetId);
    findOrCreate(query, members, context.getString(R.string.banquet_group_chat), attributes, callback);
  }

  /**
   * Hands the callback the first conversation the query finds, or, when it finds none, one
   * created with these members, name and attributes.
   */
  private void findOrCreate(AVIMConversationQuery query, final List<String> members, final String name,
                            final Map<String, Object> attributes,
                            final AVIMConversationCreatedCallback callback) {
    query.findInBackground(new AVIMConversationQueryCallback() {
      @Override
      public void done(List<AVIMConversation> conversations, AVIMException e) {
        if (e != null) {
          callback.done(null, e);
        } else if (conversations.size() > 0) {
          callback.done(conversations.get(0), null);
        } else {
          imClient.createConversation(members, name, attributes, callback);
        }
      }
    });
  }

  /**
   * Whether the conversation is a group chat rather than a single chat.
   */
  public static boolean isGroup(AVIMConversation conversation) {
    return Integer.valueOf(TYPE_GROUP).equals(conversation.getAttribute(ATTR_TYPE));
  }
}
