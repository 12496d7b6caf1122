// Stand-in for LeanCloud IM's AVIMClient: one per client id in the process; once opened it can create, find and use the conversations of the in-process store (ImServer).
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opening always succeeds and makes no connection, and the client counts as open from the moment
 * open is called. The real client connects to the LeanCloud server first and can hand the callback
 * an error.
 */
public class AVIMClient {

    private static final Map<String, AVIMClient> sClients = new HashMap<String, AVIMClient>();

    private final String mClientId;
    private volatile boolean mOpen;

    private AVIMClient(String clientId) {
        mClientId = clientId;
    }

    public static AVIMClient getInstance(String clientId) {
        synchronized (sClients) {
            AVIMClient client = sClients.get(clientId);
            if (client == null) {
                client = new AVIMClient(clientId);
                sClients.put(clientId, client);
            }
            return client;
        }
    }

    /**
     * The client of clientId if one has been opened, else null.
     */
    static AVIMClient openedInstance(String clientId) {
        synchronized (sClients) {
            AVIMClient client = sClients.get(clientId);
            return client != null && client.mOpen ? client : null;
        }
    }

    public String getClientId() {
        return mClientId;
    }

    public void open(final AVIMClientCallback callback) {
        mOpen = true;
        ImServer.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, null);
            }
        });
    }

    boolean isOpen() {
        return mOpen;
    }

    public AVIMConversation getConversation(String conversationId) {
        return new AVIMConversation(this, conversationId);
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    /**
     * Creates a conversation of members and this client, with the given name and attributes.
     */
    public void createConversation(List<String> members, String name, Map<String, Object> attributes,
                                   final AVIMConversationCreatedCallback callback) {
        if (!mOpen) {
            ImServer.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.done(null, new AVIMException("client not open"));
                }
            });
            return;
        }
        List<String> all = new ArrayList<String>(members);
        if (!all.contains(mClientId)) {
            all.add(mClientId);
        }
        final AVIMConversation conversation =
                getConversation(ImServer.createRoom(all, name, attributes).id);
        ImServer.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.done(conversation, null);
            }
        });
    }
}
