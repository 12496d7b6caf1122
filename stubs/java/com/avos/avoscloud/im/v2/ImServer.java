// Part of the LeanCloud IM stand-in: the in-process store of conversations and their messages, shared by every client of the process; it also posts the notice the chat service sends a banquet's group when its announcement is saved.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avoscloud.leanchatlib.model.NotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ImServer {

    static final class Room {
        final String id;
        final String name;
        final List<String> members;
        final Map<String, Object> attributes;
        final List<AVIMMessage> messages = new ArrayList<AVIMMessage>();

        Room(String id, String name, List<String> members, Map<String, Object> attributes) {
            this.id = id;
            this.name = name;
            this.members = members;
            this.attributes = attributes;
        }
    }

    private static final Map<String, Room> sRooms = new LinkedHashMap<String, Room>();
    private static int sLastId;

    private ImServer() {
    }

    static synchronized Room createRoom(List<String> members, String name,
                                        Map<String, Object> attributes) {
        sLastId++;
        String id = Long.toHexString(System.currentTimeMillis()) + Integer.toHexString(sLastId);
        Room room = new Room(id, name, new ArrayList<String>(members),
                attributes == null ? new HashMap<String, Object>() : new HashMap<String, Object>(attributes));
        sRooms.put(id, room);
        return room;
    }

    static synchronized Room getRoom(String id) {
        return sRooms.get(id);
    }

    /**
     * The rooms, oldest first, whose fields equal every condition ("objectId" is the room's id,
     * any other key an attribute, with or without the "attr." prefix) and whose members include
     * all of members.
     */
    static synchronized List<Room> findRooms(Map<String, Object> conditions, List<String> members) {
        List<Room> found = new ArrayList<Room>();
        for (Room room : sRooms.values()) {
            boolean matches = room.members.containsAll(members);
            for (Map.Entry<String, Object> condition : conditions.entrySet()) {
                String key = condition.getKey();
                Object value;
                if (key.equals("objectId")) {
                    value = room.id;
                } else {
                    value = room.attributes.get(key.startsWith("attr.") ? key.substring(5) : key);
                }
                if (value == null || !value.equals(condition.getValue())) {
                    matches = false;
                }
            }
            if (matches) {
                found.add(room);
            }
        }
        return found;
    }

    static synchronized List<String> members(Room room) {
        return new ArrayList<String>(room.members);
    }

    static synchronized void addMembers(Room room, List<String> members) {
        for (String member : members) {
            if (!room.members.contains(member)) {
                room.members.add(member);
            }
        }
    }

    static synchronized void removeMember(Room room, String member) {
        room.members.remove(member);
    }

    /**
     * Adds the message to the room and hands it to the message handler once for each other
     * member whose client is open in this process.
     */
    static void send(Room room, final AVIMMessage message) {
        List<String> receivers;
        synchronized (ImServer.class) {
            room.messages.add(message);
            receivers = new ArrayList<String>(room.members);
        }
        receivers.remove(message.getFrom());
        for (String receiver : receivers) {
            final AVIMClient client = AVIMClient.openedInstance(receiver);
            if (client != null) {
                final AVIMConversation conversation = client.getConversation(room.id);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AVIMMessageHandler handler = AVIMMessageManager.getDefaultHandler();
                        if (handler != null) {
                            handler.onMessage(message, conversation, client);
                        }
                    }
                });
            }
        }
    }

    /**
     * The last limit messages of the room, oldest first.
     */
    static synchronized List<AVIMMessage> lastMessages(Room room, int limit) {
        int from = Math.max(0, room.messages.size() - limit);
        return new ArrayList<AVIMMessage>(room.messages.subList(from, room.messages.size()));
    }

    /**
     * The chat service's hook on saved "GroupAnnouncements" objects: each group of the banquet gets
     * an "update_announcement" notice naming the editor, sent as the system user "0".
     */
    public static void announcementSaved(Object banquetId, Object editor) {
        Map<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("banquetId", banquetId);
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("action", "update_announcement");
        attrs.put("detail", editor);
        for (Room room : findRooms(conditions, new ArrayList<String>())) {
            NotificationMessage notice = new NotificationMessage();
            notice.setAttrs(attrs);
            ((AVIMMessage) notice).stamp("0", System.currentTimeMillis());
            send(room, notice);
        }
    }

    static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
