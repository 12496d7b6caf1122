// Part of the test backend replacement: the in-memory state seeded from stubs/server/data.json, and the JSON views the app's models read.
package net.briverix.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The seed keeps the models' JSON names. Server-side links are extra keys that the views leave
 * out: a banquet's cityID, categoryID, hostID (user) and placeID; a place's ownerID and cbdID.
 * Users carry their seller record under "seller". Dates in the seed are written around the day
 * named "today" and are moved by whole days so that that day is the real today (Asia/Shanghai);
 * "${api}" in the seed becomes the server's base URL.
 */
public class Store {

    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    private static final Pattern DATE_TIME_VALUE =
            Pattern.compile("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}([+-]\\d{2}:\\d{2}|Z)");
    private static final Pattern DATE_VALUE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    private static final String[] BANQUET_LINKS = {"cityID", "categoryID", "hostID", "placeID"};

    private final JsonObject mData;
    private final Gson mGson = new GsonBuilder().serializeNulls().create();

    private Store(JsonObject data) {
        mData = data;
    }

    static Store seed(String baseUrl) {
        File file = new File(System.getProperty("user.dir"), "stubs/server/data.json");
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        JsonObject data = JsonParser.parseString(text.replace("${api}", baseUrl)).getAsJsonObject();
        long days = ChronoUnit.DAYS.between(LocalDate.parse(data.get("today").getAsString()),
                LocalDate.now(ZONE));
        data.remove("today");
        shiftDates(data, days);
        return new Store(data);
    }

    private static JsonElement shiftDates(JsonElement element, long days) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(shiftDates(entry.getValue(), days));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, shiftDates(array.get(i), days));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String value = element.getAsString();
            if (DATE_TIME_VALUE.matcher(value).matches()) {
                return new JsonPrimitive(DATE_TIME.format(OffsetDateTime.parse(value).plusDays(days)));
            }
            if (DATE_VALUE.matcher(value).matches()) {
                return new JsonPrimitive(LocalDate.parse(value).plusDays(days).toString());
            }
        }
        return element;
    }

    Gson gson() {
        return mGson;
    }

    /**
     * A top-level list of the state, created empty when the seed has none.
     */
    public JsonArray list(String key) {
        if (!mData.has(key)) {
            mData.add(key, new JsonArray());
        }
        return mData.getAsJsonArray(key);
    }

    public List<JsonObject> objects(String key) {
        List<JsonObject> objects = new ArrayList<JsonObject>();
        for (JsonElement element : list(key)) {
            objects.add(element.getAsJsonObject());
        }
        return objects;
    }

    public JsonObject object(String key) {
        return mData.getAsJsonObject(key);
    }

    /**
     * The entry of a list with that "ID", or null.
     */
    public JsonObject find(String key, int id) {
        for (JsonObject object : objects(key)) {
            if (intOf(object, "ID") == id) {
                return object;
            }
        }
        return null;
    }

    public JsonObject user(int id) {
        return find("users", id);
    }

    public JsonObject banquet(int id) {
        return find("banquets", id);
    }

    /**
     * One more than the largest "ID" of the list.
     */
    int nextId(String key) {
        int max = 0;
        for (JsonObject object : objects(key)) {
            max = Math.max(max, intOf(object, "ID"));
        }
        return max + 1;
    }

    // ---- relations

    public boolean follows(int followerId, int userId) {
        for (JsonObject follow : objects("follows")) {
            if (intOf(follow, "followerID") == followerId && intOf(follow, "userID") == userId) {
                return true;
            }
        }
        return false;
    }

    int followerCount(int userId) {
        int count = 0;
        for (JsonObject follow : objects("follows")) {
            if (intOf(follow, "userID") == userId) {
                count++;
            }
        }
        return count;
    }

    int followingCount(int userId) {
        int count = 0;
        for (JsonObject follow : objects("follows")) {
            if (intOf(follow, "followerID") == userId) {
                count++;
            }
        }
        return count;
    }

    public boolean isFavorited(int userId, int banquetId) {
        for (JsonObject collection : objects("collections")) {
            if (intOf(collection, "userID") == userId && intOf(collection, "feastID") == banquetId) {
                return true;
            }
        }
        return false;
    }

    int favoriteCountOfBanquet(int banquetId) {
        int count = 0;
        for (JsonObject collection : objects("collections")) {
            if (intOf(collection, "feastID") == banquetId) {
                count++;
            }
        }
        return count;
    }

    int favoriteCountOfUser(int userId) {
        int count = 0;
        for (JsonObject collection : objects("collections")) {
            if (intOf(collection, "userID") == userId) {
                count++;
            }
        }
        return count;
    }

    List<JsonObject> banquetsOfHost(int userId) {
        List<JsonObject> banquets = new ArrayList<JsonObject>();
        for (JsonObject banquet : objects("banquets")) {
            if (intOf(banquet, "hostID") == userId) {
                banquets.add(banquet);
            }
        }
        return banquets;
    }

    /**
     * The banquets the user paid an order on ("orders": userID, feastID, status), each once,
     * latest start first.
     */
    List<JsonObject> banquetsAttended(int userId) {
        List<JsonObject> banquets = new ArrayList<JsonObject>();
        for (JsonObject order : objects("orders")) {
            JsonObject banquet = banquet(intOf(order, "feastID"));
            if (intOf(order, "userID") == userId && "paid".equals(strOf(order, "status"))
                    && banquet != null && !banquets.contains(banquet)) {
                banquets.add(banquet);
            }
        }
        Collections.sort(banquets, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return timeOf(b.getAsJsonObject("detail"), "startTime")
                        .compareTo(timeOf(a.getAsJsonObject("detail"), "startTime"));
            }
        });
        return banquets;
    }

    /**
     * The people the user met at the banquets attended: their hosts and the other guests who
     * ordered on them, each once.
     */
    int meetCount(int userId) {
        Set<Integer> met = new HashSet<Integer>();
        for (JsonObject banquet : banquetsAttended(userId)) {
            int banquetId = intOf(banquet, "ID");
            met.add(intOf(banquet, "hostID"));
            for (JsonObject order : objects("orders")) {
                if (intOf(order, "feastID") == banquetId) {
                    met.add(intOf(order, "userID"));
                }
            }
        }
        met.remove(userId);
        return met.size();
    }

    List<JsonObject> reviewsOfHost(int userId) {
        List<JsonObject> reviews = new ArrayList<JsonObject>();
        for (JsonObject review : objects("reviews")) {
            JsonObject banquet = banquet(intOf(review, "feastID"));
            if (banquet != null && intOf(banquet, "hostID") == userId) {
                reviews.add(review);
            }
        }
        return reviews;
    }

    // ---- views in the JSON shapes of the app's models

    /**
     * TinyUser: ID, nickname, imageUrl.
     */
    public JsonObject tinyUser(int userId) {
        JsonObject user = user(userId);
        JsonObject view = new JsonObject();
        view.addProperty("ID", userId);
        view.add("nickname", user.get("nickname"));
        view.add("imageUrl", user.get("imageUrl"));
        return view;
    }

    /**
     * User, as seen by viewer (null for nobody).
     */
    JsonObject userView(int userId, Integer viewer) {
        JsonObject user = user(userId);
        JsonObject view = tinyUser(userId);
        view.add("profile", user.get("profile"));
        view.addProperty("isFollowing", viewer != null && follows(viewer, userId));
        view.addProperty("followerCount", followerCount(userId));
        view.addProperty("favoriteCount", favoriteCountOfUser(userId));
        view.addProperty("isSeller", user.has("seller"));
        return view;
    }

    /**
     * Seller: the seller record of a user, with counts and review scores worked out.
     */
    JsonObject sellerView(int userId) {
        JsonObject user = user(userId);
        JsonObject seller = user.getAsJsonObject("seller");
        JsonObject view = new JsonObject();
        view.add("ID", seller.get("ID"));
        view.addProperty("userID", userId);
        view.add("nickname", user.get("nickname"));
        view.add("imageUrl", user.get("imageUrl"));
        int hostCount = 0;
        int soldCount = 0;
        for (JsonObject banquet : banquetsOfHost(userId)) {
            if (isPublished(banquet)) {
                hostCount++;
            }
            soldCount += intOf(banquet.getAsJsonObject("detail"), "orderCount");
        }
        view.addProperty("hostCount", hostCount);
        view.addProperty("soldCount", soldCount);
        view.addProperty("isExclusive", permits(seller, 2));
        JsonObject comment = scores(userId);
        JsonArray comments = new JsonArray();
        for (JsonObject review : reviewsOfHost(userId)) {
            comments.add(reviewView(review));
        }
        comment.add("comments", comments);
        view.add("comment", comment);
        view.add("permissions", seller.get("permissions"));
        return view;
    }

    /**
     * Master: the host of a banquet as the viewer sees them.
     */
    JsonObject masterView(int userId, Integer viewer) {
        JsonObject user = user(userId);
        JsonObject seller = user.getAsJsonObject("seller");
        JsonObject view = tinyUser(userId);
        view.add("ID", seller.get("ID"));
        view.addProperty("userID", userId);
        view.addProperty("isExclusive", permits(seller, 2));
        JsonObject scores = scores(userId);
        view.add("cookScore", scores.get("cookScore"));
        view.add("attitudeScore", scores.get("attitudeScore"));
        view.add("envScore", scores.get("envScore"));
        view.add("score", scores.get("score"));
        view.add("commentCount", scores.get("count"));
        view.addProperty("isFollower", viewer != null && follows(userId, viewer));
        view.addProperty("isFollowing", viewer != null && follows(viewer, userId));
        view.addProperty("followingCount", followingCount(userId));
        view.addProperty("followerCount", followerCount(userId));
        view.add("description", seller.get("description"));
        view.add("exclusiveDescription", seller.get("exclusiveDescription"));
        return view;
    }

    /**
     * SellerComment's averages: cookScore, envScore, attitudeScore, score and count.
     */
    private JsonObject scores(int userId) {
        List<JsonObject> reviews = reviewsOfHost(userId);
        float cook = 0;
        float env = 0;
        float attitude = 0;
        float score = 0;
        for (JsonObject review : reviews) {
            cook += review.get("cookScore").getAsFloat();
            env += review.get("envScore").getAsFloat();
            attitude += review.get("attitudeScore").getAsFloat();
            score += review.get("score").getAsFloat();
        }
        int count = reviews.size();
        JsonObject view = new JsonObject();
        view.addProperty("cookScore", count == 0 ? 0 : cook / count);
        view.addProperty("envScore", count == 0 ? 0 : env / count);
        view.addProperty("attitudeScore", count == 0 ? 0 : attitude / count);
        view.addProperty("score", count == 0 ? 0 : score / count);
        view.addProperty("count", count);
        return view;
    }

    /**
     * Review: the reviewer as a TinyUser and the banquet as an Event (title, startTime).
     */
    JsonObject reviewView(JsonObject review) {
        JsonObject view = review.deepCopy();
        view.remove("userID");
        view.remove("feastID");
        view.add("user", tinyUser(intOf(review, "userID")));
        JsonObject banquet = banquet(intOf(review, "feastID"));
        JsonObject event = new JsonObject();
        event.add("title", banquet.get("title"));
        event.add("startTime", banquet.getAsJsonObject("detail").get("startTime"));
        view.add("feast", event);
        return view;
    }

    /**
     * Site: a place without its server links.
     */
    JsonObject siteView(int placeId) {
        JsonObject view = find("places", placeId).deepCopy();
        view.remove("ownerID");
        view.remove("cbdID");
        return view;
    }

    /**
     * Banquent as the viewer sees it: with its master and site, and the viewer's favourite.
     */
    public JsonObject banquetView(JsonObject banquet, Integer viewer) {
        JsonObject view = banquet.deepCopy();
        for (String link : BANQUET_LINKS) {
            view.remove(link);
        }
        int id = intOf(banquet, "ID");
        view.addProperty("isFavorited", viewer != null && isFavorited(viewer, id));
        view.addProperty("favoriteCount", favoriteCountOfBanquet(id));
        view.add("master", masterView(intOf(banquet, "hostID"), viewer));
        if (banquet.has("placeID") && !banquet.get("placeID").isJsonNull()) {
            view.add("site", siteView(intOf(banquet, "placeID")));
        }
        return view;
    }

    JsonArray banquetViews(List<JsonObject> banquets, Integer viewer) {
        JsonArray views = new JsonArray();
        for (JsonObject banquet : banquets) {
            views.add(banquetView(banquet, viewer));
        }
        return views;
    }

    // ---- helpers

    /**
     * On sale to guests: the seller has it selling (not a draft, under audit, withdrawn or closed).
     */
    static boolean isPublished(JsonObject banquet) {
        return "selling".equals(strOf(banquet, "sellerStatus"));
    }

    static boolean permits(JsonObject seller, int typeId) {
        for (JsonElement permission : seller.getAsJsonArray("permissions")) {
            if (permission.getAsInt() == typeId) {
                return true;
            }
        }
        return false;
    }

    /**
     * A page of views: items from the cursor (an offset; null is 0), at most count of them;
     * nextCursor is the offset after the page, -1 on the last page.
     */
    static JsonObject page(JsonArray all, Integer cursor, Integer count) {
        int start = cursor == null || cursor < 0 ? 0 : cursor;
        int size = count == null || count <= 0 ? 20 : count;
        int end = Math.min(all.size(), start + size);
        JsonArray items = new JsonArray();
        for (int i = start; i < end; i++) {
            items.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("nextCursor", end < all.size() ? end : -1);
        page.addProperty("itemCount", items.size());
        page.addProperty("itemTotalCount", all.size());
        return page;
    }

    static int intOf(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    static String strOf(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static OffsetDateTime timeOf(JsonObject object, String key) {
        String value = strOf(object, key);
        return value == null ? null : OffsetDateTime.parse(value, DATE_TIME);
    }
}
