// Part of the test backend replacement: the endpoints of the app's IRouterAccount.
package net.briverix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AccountApi extends Api {

    @Override
    void register(Routes routes) {
        routes.add("GET", "/account/v5/collections", "collections");
        routes.add("POST", "/account/v5/collection/create", "addCollection");
        routes.add("POST", "/account/v5/collection/delete", "deleteCollection");
        routes.add("GET", "/account/v5/user/info", "userInfo");
        routes.add("GET", "/account/v5/seller/status", "sellerStatus");
        routes.add("GET", "/account/v5/user/{userID}/home", "banquetUserInfo");
        routes.add("POST", "/account/v5/password/reset", "changePassword");
        routes.add("GET", "/account/v5/users", "users");
        routes.add("POST", "/account/v5/user/profile", "update");
    }

    @Override
    JsonElement answer(String name, Call call, Store store) {
        switch (name) {
            case "collections":
                return collections(call, store);
            case "addCollection":
                return addCollection(call, store);
            case "deleteCollection":
                return deleteCollection(call, store);
            case "userInfo":
                return userInfo(call, store);
            case "sellerStatus":
                return sellerStatus(call, store);
            case "banquetUserInfo":
                return banquetUserInfo(call, store);
            case "changePassword":
                return changePassword(call, store);
            case "users":
                return users(call, store);
            case "update":
                return update(call, store);
            default:
                throw HttpError.notFound();
        }
    }

    /**
     * UserInfo: {"item": {"user", "isSeller", "seller"}} of the signed-in user.
     */
    private JsonElement userInfo(Call call, Store store) {
        int userId = call.requireUser();
        JsonObject item = new JsonObject();
        item.add("user", store.userView(userId, userId));
        boolean isSeller = store.user(userId).has("seller");
        item.addProperty("isSeller", isSeller);
        if (isSeller) {
            item.add("seller", store.sellerView(userId));
        }
        JsonObject answer = new JsonObject();
        answer.add("item", item);
        return answer;
    }

    /**
     * SellerStatusItem: {"item": {"applyStatus"}}: a seller's is its record's, anyone else's
     * that of a pending application (sellerApplyStatus), none without one.
     */
    private JsonElement sellerStatus(Call call, Store store) {
        JsonObject user = store.user(call.requireUser());
        JsonObject status = new JsonObject();
        if (user.has("seller")) {
            status.add("applyStatus", user.getAsJsonObject("seller").get("applyStatus"));
        } else if (user.has("sellerApplyStatus")) {
            status.add("applyStatus", user.get("sellerApplyStatus"));
        }
        JsonObject answer = new JsonObject();
        answer.add("item", status);
        return answer;
    }

    /**
     * Collections: the banquets the signed-in user collected, in the order collected, a page
     * from nextCursor.
     */
    private JsonElement collections(Call call, Store store) {
        int userId = call.requireUser();
        List<JsonObject> banquets = new ArrayList<JsonObject>();
        for (JsonObject collection : store.objects("collections")) {
            if (Store.intOf(collection, "userID") == userId) {
                banquets.add(store.banquet(Store.intOf(collection, "feastID")));
            }
        }
        return Store.page(store.banquetViews(banquets, userId), call.queryInt("nextCursor"),
                call.queryInt("count"));
    }

    /**
     * Collects the banquet feastID for the signed-in user; collecting it again changes nothing.
     */
    private JsonElement addCollection(Call call, Store store) {
        int userId = call.requireUser();
        Integer banquetId = call.formInt("feastID");
        if (banquetId == null || store.banquet(banquetId) == null) {
            throw HttpError.notFound();
        }
        if (!store.isFavorited(userId, banquetId)) {
            JsonObject collection = new JsonObject();
            collection.addProperty("userID", userId);
            collection.addProperty("feastID", banquetId);
            store.list("collections").add(collection);
        }
        return null;
    }

    private JsonElement deleteCollection(Call call, Store store) {
        int userId = call.requireUser();
        Integer banquetId = call.formInt("feastID");
        Iterator<JsonElement> collections = store.list("collections").iterator();
        while (collections.hasNext()) {
            JsonObject collection = collections.next().getAsJsonObject();
            if (Store.intOf(collection, "userID") == userId && banquetId != null
                    && Store.intOf(collection, "feastID") == banquetId) {
                collections.remove();
            }
        }
        return null;
    }

    /**
     * PersonHomePage: {"item": {"user", "seller", "attendFeasts", "hostFeasts", "comments"}} of
     * userID as the caller sees them. The user carries attendCount and meetCount; seller is left
     * out for a non-seller. The lists are capped by attendFeastCount, hostFeastCount and
     * commentCount, HOME_LIST_COUNT each when absent.
     */
    private JsonElement banquetUserInfo(Call call, Store store) {
        int userId = call.pathInt("userID");
        if (store.user(userId) == null) {
            throw HttpError.notFound();
        }
        JsonObject user = store.userView(userId, call.userId());
        List<JsonObject> attended = store.banquetsAttended(userId);
        user.addProperty("attendCount", attended.size());
        user.addProperty("meetCount", store.meetCount(userId));
        JsonObject item = new JsonObject();
        item.add("user", user);
        item.add("attendFeasts", store.banquetViews(first(attended, call.queryInt("attendFeastCount")), call.userId()));
        JsonArray comments = new JsonArray();
        List<JsonObject> hosted = new ArrayList<JsonObject>();
        if (store.user(userId).has("seller")) {
            item.add("seller", store.sellerView(userId));
            for (JsonObject banquet : store.banquetsOfHost(userId)) {
                if (Store.isPublished(banquet)) {
                    hosted.add(banquet);
                }
            }
            for (JsonObject review : first(store.reviewsOfHost(userId), call.queryInt("commentCount"))) {
                comments.add(store.reviewView(review));
            }
        }
        item.add("hostFeasts", store.banquetViews(first(hosted, call.queryInt("hostFeastCount")), call.userId()));
        item.add("comments", comments);
        JsonObject answer = new JsonObject();
        answer.add("item", item);
        return answer;
    }

    private static final int HOME_LIST_COUNT = 3;

    private static List<JsonObject> first(List<JsonObject> list, Integer count) {
        int size = count == null ? HOME_LIST_COUNT : count;
        return list.size() > size ? list.subList(0, size) : list;
    }

    /**
     * Stores the (already hashed) password of the signed-in user as their "password"; both the
     * password and a verifyCode are needed. Answers with an empty body.
     */
    private JsonElement changePassword(Call call, Store store) {
        int userId = call.requireUser();
        String password = call.form("password");
        String verifyCode = call.form("verifyCode");
        if (password == null || password.isEmpty() || verifyCode == null || verifyCode.isEmpty()) {
            throw HttpError.badRequest("password and verifyCode are needed");
        }
        store.user(userId).addProperty("password", password);
        return null;
    }

    /**
     * TinyUsers: {"items"} of the users named by the userIDs values, in that order; ids of no
     * user are left out.
     */
    private JsonElement users(Call call, Store store) {
        JsonArray items = new JsonArray();
        for (String id : call.queryList("userIDs")) {
            try {
                int userId = Integer.parseInt(id);
                if (store.user(userId) != null) {
                    items.add(store.tinyUser(userId));
                }
            } catch (NumberFormatException e) {
                // not a user id
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    /**
     * Stores what the User body gives of the signed-in user: nickname, imageUrl and the profile's
     * keys, each only when sent. Answers with an empty body.
     */
    private JsonElement update(Call call, Store store) {
        JsonObject user = store.user(call.requireUser());
        JsonObject body = call.json();
        for (String key : new String[] {"nickname", "imageUrl"}) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                user.add(key, body.get(key));
            }
        }
        if (body.has("profile") && body.get("profile").isJsonObject()) {
            if (!user.has("profile")) {
                user.add("profile", new JsonObject());
            }
            for (java.util.Map.Entry<String, JsonElement> entry : body.getAsJsonObject("profile").entrySet()) {
                if (!entry.getValue().isJsonNull()) {
                    user.getAsJsonObject("profile").add(entry.getKey(), entry.getValue());
                }
            }
        }
        return null;
    }
}
