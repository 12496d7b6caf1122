// Part of the test backend replacement: the endpoints of the app's IRouterSocial.
package net.briverix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

class SocialApi extends Api {

    @Override
    void register(Routes routes) {
        routes.add("POST", "/account/v5/following/create", "follow");
        routes.add("POST", "/account/v5/following/delete", "cancelFollow");
        routes.add("GET", "/account/v5/followings", "followings");
        routes.add("GET", "/account/v5/followers", "followers");
    }

    @Override
    JsonElement answer(String name, Call call, Store store) {
        switch (name) {
            case "follow":
                return follow(call, store);
            case "cancelFollow":
                return cancelFollow(call, store);
            case "followings":
                return followList(call, store, true);
            case "followers":
                return followList(call, store, false);
            default:
                throw HttpError.notFound();
        }
    }

    /**
     * The signed-in user follows userID; following again changes nothing.
     */
    private JsonElement follow(Call call, Store store) {
        int followerId = call.requireUser();
        Integer userId = call.formInt("userID");
        if (userId == null || store.user(userId) == null) {
            throw HttpError.notFound();
        }
        if (!store.follows(followerId, userId)) {
            JsonObject follow = new JsonObject();
            follow.addProperty("followerID", followerId);
            follow.addProperty("userID", userId);
            store.list("follows").add(follow);
        }
        return null;
    }

    private JsonElement cancelFollow(Call call, Store store) {
        int followerId = call.requireUser();
        Integer userId = call.formInt("userID");
        Iterator<JsonElement> follows = store.list("follows").iterator();
        while (follows.hasNext()) {
            JsonObject follow = follows.next().getAsJsonObject();
            if (Store.intOf(follow, "followerID") == followerId && userId != null
                    && Store.intOf(follow, "userID") == userId) {
                follows.remove();
            }
        }
        return null;
    }

    /**
     * UserFollower: the users the signed-in user follows (followings) or who follow them, in the
     * order the follows were made, each with isFollowing / isFollower as seen by the signed-in
     * user and isSeller; a page from nextCursor.
     */
    private JsonElement followList(Call call, Store store, boolean followings) {
        int me = call.requireUser();
        JsonArray users = new JsonArray();
        for (JsonObject follow : store.objects("follows")) {
            int other;
            if (followings && Store.intOf(follow, "followerID") == me) {
                other = Store.intOf(follow, "userID");
            } else if (!followings && Store.intOf(follow, "userID") == me) {
                other = Store.intOf(follow, "followerID");
            } else {
                continue;
            }
            JsonObject user = store.tinyUser(other);
            user.addProperty("isFollowing", store.follows(me, other));
            user.addProperty("isFollower", store.follows(other, me));
            user.addProperty("isSeller", store.user(other).has("seller"));
            users.add(user);
        }
        return Store.page(users, call.queryInt("nextCursor"), call.queryInt("count"));
    }
}
