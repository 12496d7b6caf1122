// Part of the test backend replacement: the endpoints of the app's IRouterAccount.
package net.briverix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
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
        routes.add("POST", "/account/v5/verifycode/send", "sendVerifyCode");
        routes.add("POST", "/account/v5/mobile/verify", "verifyMobile");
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
            case "sendVerifyCode":
                return sendVerifyCode(call, store);
            case "verifyMobile":
                return verifyMobile(call, store);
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
     * Stores the (already hashed) password of the signed-in user as their "password", with the
     * verifyCode texted to their mobile. Answers with an empty body.
     */
    private JsonElement changePassword(Call call, Store store) {
        int userId = call.requireUser();
        String password = call.form("password");
        if (password == null || password.isEmpty()) {
            throw HttpError.badRequest("请填写密码");
        }
        checkCode(store, mobileOf(store, userId), call.form("verifyCode"));
        store.user(userId).addProperty("password", password);
        return null;
    }

    private static final long CODE_MINUTES = 10;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Stands in for the SMS gateway: a new random six-digit code for the number replaces any
     * earlier one ("verifyCodes": {"mobile", "code", "expires"} in milliseconds), and the text
     * message goes to the console. Empty answer.
     */
    private JsonElement sendVerifyCode(Call call, Store store) {
        String mobile = call.form("mobile");
        if (mobile == null || mobile.isEmpty()) {
            throw HttpError.badRequest("请填写手机号");
        }
        store.list("verifyCodes").remove(sent(store, mobile));
        JsonObject sent = new JsonObject();
        sent.addProperty("mobile", mobile);
        sent.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
        sent.addProperty("expires", System.currentTimeMillis() + CODE_MINUTES * 60000);
        store.list("verifyCodes").add(sent);
        System.out.println("[短信 " + mobile + "] 您的验证码是" + Store.strOf(sent, "code")
                + "，" + CODE_MINUTES + "分钟内有效。");
        return null;
    }

    /**
     * With the code texted to mobile, holds mobile as the signed-in user's profile mobile. Empty
     * answer.
     */
    private JsonElement verifyMobile(Call call, Store store) {
        JsonObject user = store.user(call.requireUser());
        String mobile = call.form("mobile");
        checkCode(store, mobile, call.form("verifyCode"));
        if (!user.has("profile")) {
            user.add("profile", new JsonObject());
        }
        user.getAsJsonObject("profile").addProperty("mobile", mobile);
        return null;
    }

    /**
     * The code last texted to mobile, while it lasts; null if none.
     */
    static JsonObject sent(Store store, String mobile) {
        for (JsonObject sent : store.objects("verifyCodes")) {
            if (Store.strOf(sent, "mobile").equals(mobile)
                    && sent.get("expires").getAsLong() > System.currentTimeMillis()) {
                return sent;
            }
        }
        return null;
    }

    /**
     * Refuses any code but the one texted to mobile.
     */
    static void checkCode(Store store, String mobile, String code) {
        JsonObject sent = mobile == null ? null : sent(store, mobile);
        if (sent == null || !Store.strOf(sent, "code").equals(code)) {
            throw HttpError.badRequest("验证码错误或已过期");
        }
    }

    /**
     * The user's profile mobile, null without one.
     */
    static String mobileOf(Store store, int userId) {
        JsonObject profile = store.user(userId).getAsJsonObject("profile");
        return profile == null ? null : Store.strOf(profile, "mobile");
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
