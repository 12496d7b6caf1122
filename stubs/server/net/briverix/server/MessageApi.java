// Part of the test backend replacement: the endpoints of the app's IRouterMessage.
package net.briverix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The seed's "notifications" carry the userID they were sent to; its "feeds" the userID who
 * posted and the feastID they tell of.
 */
class MessageApi extends Api {

    @Override
    void register(Routes routes) {
        routes.add("GET", "/message/v5/feeds", "feeds");
        routes.add("GET", "/message/v5/notifications", "notifications");
        routes.add("POST", "/message/v5/notifications/read", "markRead");
        routes.add("POST", "/message/v5/notifications/delete", "delete");
    }

    @Override
    JsonElement answer(String name, Call call, Store store) {
        switch (name) {
            case "feeds":
                return feeds(call, store);
            case "notifications":
                return notifications(call, store);
            case "markRead":
                return markRead(call, store);
            case "delete":
                return delete(call, store);
            default:
                throw HttpError.notFound();
        }
    }

    /**
     * Feeds: {"itemCount", "items"} of the users the signed-in user follows, newest (highest ID)
     * first; sinceID keeps those newer than that feed, maxID those older; at most count.
     */
    private JsonElement feeds(Call call, Store store) {
        int me = call.requireUser();
        Integer sinceId = call.queryInt("sinceID");
        Integer maxId = call.queryInt("maxID");
        Integer count = call.queryInt("count");
        List<JsonObject> feeds = new ArrayList<JsonObject>();
        for (JsonObject feed : store.objects("feeds")) {
            int id = Store.intOf(feed, "ID");
            if (store.follows(me, Store.intOf(feed, "userID"))
                    && (sinceId == null || id > sinceId) && (maxId == null || id < maxId)) {
                feeds.add(feed);
            }
        }
        Collections.sort(feeds, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Store.intOf(b, "ID") - Store.intOf(a, "ID");
            }
        });
        int size = count == null || count <= 0 ? 20 : count;
        JsonArray items = new JsonArray();
        for (JsonObject feed : feeds.subList(0, Math.min(size, feeds.size()))) {
            JsonObject view = new JsonObject();
            view.add("ID", feed.get("ID"));
            view.add("text", feed.get("text"));
            view.add("createdAt", feed.get("createdAt"));
            view.add("user", store.userView(Store.intOf(feed, "userID"), me));
            JsonObject entities = new JsonObject();
            entities.add("feast", store.banquetView(store.banquet(Store.intOf(feed, "feastID")), me));
            view.add("entities", entities);
            items.add(view);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("itemCount", items.size());
        answer.add("items", items);
        return answer;
    }

    /**
     * Notifications: the signed-in user's, newest first, only the read or unread ones when status
     * says so; a page from nextCursor.
     */
    private JsonElement notifications(Call call, Store store) {
        int me = call.requireUser();
        String status = call.query("status");
        List<JsonObject> notifications = new ArrayList<JsonObject>();
        for (JsonObject notification : store.objects("notifications")) {
            boolean read = notification.get("isRead").getAsBoolean();
            if (Store.intOf(notification, "userID") == me
                    && (status == null || status.equals("read") == read)) {
                notifications.add(notification);
            }
        }
        Collections.sort(notifications, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Store.timeOf(b, "createdAt").compareTo(Store.timeOf(a, "createdAt"));
            }
        });
        JsonArray views = new JsonArray();
        for (JsonObject notification : notifications) {
            JsonObject view = notification.deepCopy();
            view.remove("userID");
            views.add(view);
        }
        return Store.page(views, call.queryInt("nextCursor"), call.queryInt("count"));
    }

    /**
     * Marks the signed-in user's notifications named by the ids values as read; every one of
     * theirs without ids.
     */
    private JsonElement markRead(Call call, Store store) {
        int me = call.requireUser();
        List<String> ids = call.formList("ids");
        for (JsonObject notification : store.objects("notifications")) {
            if (Store.intOf(notification, "userID") == me
                    && (ids.isEmpty() || ids.contains(String.valueOf(Store.intOf(notification, "ID"))))) {
                notification.addProperty("isRead", true);
            }
        }
        return null;
    }

    /**
     * Deletes the signed-in user's notifications named by the ids values.
     */
    private JsonElement delete(Call call, Store store) {
        int me = call.requireUser();
        List<String> ids = call.formList("ids");
        Iterator<JsonElement> notifications = store.list("notifications").iterator();
        while (notifications.hasNext()) {
            JsonObject notification = notifications.next().getAsJsonObject();
            if (Store.intOf(notification, "userID") == me
                    && ids.contains(String.valueOf(Store.intOf(notification, "ID")))) {
                notifications.remove();
            }
        }
        return null;
    }
}
