// Stand-in for LeanCloud IM's AVIMConversation: one client's handle on a conversation of the in-process store (ImServer).
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Each call reads or changes the in-process store before it returns, with no server round trip, so
 * a sent message is already stored and posted to the other members' handlers; only the callback
 * waits for the main thread. The real SDK sends these requests over the network.
 */
public class AVIMConversation {

    private final AVIMClient mClient;
    private final String mConversationId;

    AVIMConversation(AVIMClient client, String conversationId) {
        mClient = client;
        mConversationId = conversationId;
    }

    public String getConversationId() {
        return mConversationId;
    }

    public String getName() {
        ImServer.Room room = ImServer.getRoom(mConversationId);
        return room == null ? null : room.name;
    }

    public List<String> getMembers() {
        ImServer.Room room = ImServer.getRoom(mConversationId);
        return room == null ? new ArrayList<String>() : ImServer.members(room);
    }

    public Object getAttribute(String key) {
        ImServer.Room room = ImServer.getRoom(mConversationId);
        return room == null ? null : room.attributes.get(key);
    }

    public void addMembers(final List<String> members, final AVIMConversationCallback callback) {
        final ImServer.Room room = ImServer.getRoom(mConversationId);
        AVIMException error = check(room);
        if (error == null) {
            ImServer.addMembers(room, members);
        }
        done(callback, error);
    }

    /**
     * Takes this client out of the conversation's members.
     */
    public void quit(final AVIMConversationCallback callback) {
        ImServer.Room room = ImServer.getRoom(mConversationId);
        AVIMException error = check(room);
        if (error == null) {
            ImServer.removeMember(room, mClient.getClientId());
        }
        done(callback, error);
    }

    /**
     * Sends the message as this client, which must be a member; the other members' open clients
     * get it through the default message handler.
     */
    public void sendMessage(AVIMMessage message, AVIMConversationCallback callback) {
        ImServer.Room room = ImServer.getRoom(mConversationId);
        AVIMException error = check(room);
        if (error == null && !ImServer.members(room).contains(mClient.getClientId())) {
            error = new AVIMException("not a member of conversation " + mConversationId);
        }
        if (error == null) {
            message.stamp(mClient.getClientId(), System.currentTimeMillis());
            ImServer.send(room, message);
        }
        done(callback, error);
    }

    /**
     * The last limit messages, oldest first.
     */
    public void queryMessages(int limit, final AVIMMessagesQueryCallback callback) {
        ImServer.Room room = ImServer.getRoom(mConversationId);
        final AVIMException error = check(room);
        final List<AVIMMessage> messages = error == null ? ImServer.lastMessages(room, limit) : null;
        ImServer.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.done(messages, error);
            }
        });
    }

    private AVIMException check(ImServer.Room room) {
        if (!mClient.isOpen()) {
            return new AVIMException("client not open");
        }
        if (room == null) {
            return new AVIMException("no conversation " + mConversationId);
        }
        return null;
    }

    private static void done(final AVIMConversationCallback callback, final AVIMException error) {
        ImServer.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.done(error);
            }
        });
    }
}
