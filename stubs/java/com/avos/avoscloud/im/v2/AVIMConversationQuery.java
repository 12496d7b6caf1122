// Stand-in for LeanCloud IM's AVIMConversationQuery: finds conversations of the in-process store (ImServer) by id, attributes and members.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMConversationQuery {

    private final AVIMClient mClient;
    private final Map<String, Object> mConditions = new HashMap<String, Object>();
    private final List<String> mMembers = new ArrayList<String>();

    AVIMConversationQuery(AVIMClient client) {
        mClient = client;
    }

    /**
     * key is "objectId" for the conversation's id, or an attribute's name as "attr.name".
     */
    public AVIMConversationQuery whereEqualTo(String key, Object value) {
        mConditions.put(key, value);
        return this;
    }

    public AVIMConversationQuery containsMembers(List<String> members) {
        mMembers.addAll(members);
        return this;
    }

    /**
     * The store has no cache, so every query reads the conversations as they are.
     */
    public void setQueryPolicy(AVQuery.CachePolicy policy) {
    }

    public void findInBackground(final AVIMConversationQueryCallback callback) {
        AVIMException error = null;
        List<AVIMConversation> conversations = null;
        if (!mClient.isOpen()) {
            error = new AVIMException("client not open");
        } else {
            conversations = new ArrayList<AVIMConversation>();
            for (ImServer.Room room : ImServer.findRooms(mConditions, mMembers)) {
                conversations.add(mClient.getConversation(room.id));
            }
        }
        final AVIMException result = error;
        final List<AVIMConversation> found = conversations;
        ImServer.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.done(found, result);
            }
        });
    }
}
