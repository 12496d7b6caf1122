// Part of the test backend replacement: the endpoints of the app's IRouterBanquent.
package net.briverix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class BanquetApi extends Api {

    @Override
    void register(Routes routes) {
        routes.add("GET", "/feast/v5/feast/{feastID}", "theme");
        routes.add("GET", "/feast/v5/feast/{feastID}/reviews", "reviews");
        routes.add("GET", "/feast/v5/initialization", "initialization");
        routes.add("GET", "/feast/v5/cities", "cities");
        routes.add("GET", "/feast/v5/feasts", "feasts");
        routes.add("GET", "/feast/v5/search/conditions", "searchConditions");
        routes.add("GET", "/feast/v5/account/{userID}/feasts", "recentBanquets");
        routes.add("GET", "/feast/v5/account/{userID}/feasts/attended", "themesOfParticipator");
        routes.add("POST", "/feast/v5/seller/draft/adventure/create", "createAdventureDraft");
        routes.add("POST", "/feast/v5/seller/draft/exclusive/create", "createExclusiveDraft");
        routes.add("POST", "/feast/v5/seller/draft/adventure/{feastID}", "updateAdventureDraft");
        routes.add("POST", "/feast/v5/seller/draft/exclusive/{feastID}", "updateExclusiveDraft");
        routes.add("POST", "/feast/v5/seller/feast/adventure/{feastID}", "updateBanquet");
        routes.add("POST", "/feast/v5/seller/feast/exclusive/{feastID}", "updateExclusive");
        routes.add("GET", "/trade/v5/order/{orderID}", "order");
        routes.add("POST", "/trade/v5/feast/{feastID}/order/pay/mobile", "book");
        routes.add("POST", "/feast/v5/feast/{feastID}/review", "review");
    }

    @Override
    JsonElement answer(String name, Call call, Store store) {
        switch (name) {
            case "theme":
                return theme(call, store);
            case "reviews":
                return reviews(call, store);
            case "initialization":
                return initialization(store);
            case "cities":
                return item(store.list("cities"));
            case "feasts":
                return feasts(call, store);
            case "searchConditions":
                return searchConditions(call, store);
            case "recentBanquets":
                return recentBanquets(call, store);
            case "themesOfParticipator":
                return themesOfParticipator(call, store);
            case "createAdventureDraft":
                return createDraft(call, store, 1);
            case "createExclusiveDraft":
                return createDraft(call, store, 2);
            case "updateAdventureDraft":
                return updateOwn(call, store, 1, true);
            case "updateExclusiveDraft":
                return updateOwn(call, store, 2, true);
            case "updateBanquet":
                return updateOwn(call, store, 1, false);
            case "updateExclusive":
                return updateOwn(call, store, 2, false);
            case "order":
                return order(call, store);
            case "book":
                return book(call, store);
            case "review":
                return review(call, store);
            default:
                throw HttpError.notFound();
        }
    }

    private static JsonObject item(JsonElement element) {
        JsonObject answer = new JsonObject();
        answer.add("item", element);
        return answer;
    }

    /**
     * InitializationBundle: the startup payload under "item", with the open cities.
     */
    private JsonElement initialization(Store store) {
        JsonObject initialization = store.object("initialization").deepCopy();
        initialization.add("openCities", store.list("cities"));
        return item(initialization);
    }

    /**
     * Banquents: the published banquets of a city, narrowed by category, kind (exclusive /
     * adventure), availability, dates (timeRange, each "yyyy-MM-dd") and the query and search
     * conditions (see matchesQuery), ordered by sort ("price", "-price", "hot") or the hot or
     * latest flag or else upcoming first, a page from nextCursor. The first page of a category
     * (the home feed) also carries the home header lists of the city.
     */
    private JsonElement feasts(Call call, Store store) {
        Integer cityId = call.queryInt("cityID");
        Integer categoryId = call.queryInt("categoryID");
        boolean exclusive = call.queryFlag("exclusive");
        boolean adventure = call.queryFlag("adventure");
        boolean available = call.queryFlag("available");
        List<String> timeRange = call.queryList("timeRange");
        OffsetDateTime now = OffsetDateTime.now(Store.ZONE);

        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject banquet : store.objects("banquets")) {
            if (!Store.isPublished(banquet)) {
                continue;
            }
            if (cityId != null && Store.intOf(banquet, "cityID") != cityId) {
                continue;
            }
            if (categoryId != null && categoryId != 0 && Store.intOf(banquet, "categoryID") != categoryId) {
                continue;
            }
            int typeId = Store.intOf(banquet, "typeID");
            if (exclusive != adventure && typeId != (exclusive ? 2 : 1)) {
                continue;
            }
            if (available && !isAvailable(banquet, now)) {
                continue;
            }
            if (!timeRange.isEmpty() && !isOnOneOf(banquet, timeRange)) {
                continue;
            }
            if (!matchesQuery(banquet, call, store, now)) {
                continue;
            }
            found.add(banquet);
        }
        String order = text(call, "sort");
        sort(found, order != null ? order : call.queryFlag("hot") ? "hot" : call.queryFlag("latest") ? "latest" : null, now);

        Integer cursor = call.queryInt("nextCursor");
        JsonObject page = Store.page(store.banquetViews(found, call.userId()), cursor,
                call.queryInt("count"));
        if ((cursor == null || cursor == 0) && categoryId != null && categoryId != 0) {
            addHomeHeader(page, cityId, call.userId(), store);
        }
        return page;
    }

    /**
     * The query and search conditions: keyword in the title; the CityFilter selections typeID,
     * number (diners, "lo-hi" or "lo-", met by the banquet's lower..upper limit), time (a date
     * "yyyy-MM-dd"), the place's cbdID and placeTypeID; and the number limits, 0 for none: price
     * per person between priceLower and priceUpper, at least quantity seats still free, starting
     * within days from now, hosted by hostID.
     */
    private static boolean matchesQuery(JsonObject banquet, Call call, Store store, OffsetDateTime now) {
        JsonObject detail = banquet.getAsJsonObject("detail");
        String keyword = text(call, "keyword");
        if (keyword != null && !Store.strOf(banquet, "title").toLowerCase().contains(keyword.toLowerCase())) {
            return false;
        }
        String typeId = text(call, "typeID");
        if (typeId != null && Store.intOf(banquet, "typeID") != Integer.parseInt(typeId)) {
            return false;
        }
        String number = text(call, "number");
        if (number != null) {
            String[] bounds = number.split("-", -1);
            int lower = Integer.parseInt(bounds[0]);
            int upper = bounds.length < 2 || bounds[1].isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(bounds[1]);
            if (Store.intOf(detail, "upperLimit") < lower || Store.intOf(detail, "lowerLimit") > upper) {
                return false;
            }
        }
        String time = text(call, "time");
        if (time != null && !isOnOneOf(banquet, Collections.singletonList(time))) {
            return false;
        }
        JsonObject place = store.find("places", Store.intOf(banquet, "placeID"));
        String cbdId = text(call, "cbdID");
        if (cbdId != null && (place == null || Store.intOf(place, "cbdID") != Integer.parseInt(cbdId))) {
            return false;
        }
        String placeTypeId = text(call, "placeTypeID");
        if (placeTypeId != null && (place == null || Store.intOf(place, "placeTypeID") != Integer.parseInt(placeTypeId))) {
            return false;
        }
        float price = banquet.get("price").getAsFloat();
        int priceLower = limit(call, "priceLower");
        int priceUpper = limit(call, "priceUpper");
        if ((priceLower > 0 && price < priceLower) || (priceUpper > 0 && price > priceUpper)) {
            return false;
        }
        int quantity = limit(call, "quantity");
        if (quantity > 0 && Store.intOf(detail, "upperLimit") - Store.intOf(detail, "orderCount") < quantity) {
            return false;
        }
        int days = limit(call, "days");
        OffsetDateTime start = Store.timeOf(detail, "startTime");
        if (days > 0 && (start.isBefore(now) || start.isAfter(now.plusDays(days)))) {
            return false;
        }
        int hostId = limit(call, "hostID");
        return hostId <= 0 || Store.intOf(banquet, "hostID") == hostId;
    }

    private static String text(Call call, String name) {
        String value = call.query(name);
        return value == null || value.isEmpty() ? null : value;
    }

    private static int limit(Call call, String name) {
        Integer value = call.queryInt(name);
        return value == null ? 0 : value;
    }

    /**
     * Conditions: the first count hot words and the time ranges of the search tabs, each a key
     * and its dates from today ("全部" has none, so it does not narrow).
     */
    private JsonElement searchConditions(Call call, Store store) {
        Integer count = call.queryInt("count");
        JsonArray hot = new JsonArray();
        for (JsonElement word : store.list("hotWords")) {
            if (count != null && hot.size() >= count) {
                break;
            }
            hot.add(word);
        }
        LocalDate today = LocalDate.now(Store.ZONE);
        LocalDate weekend = today.getDayOfWeek() == DayOfWeek.SUNDAY ? today
                : today.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY));
        JsonArray ranges = new JsonArray();
        ranges.add(range("全部", today, 0));
        ranges.add(range("近7天", today, 7));
        ranges.add(range("今天", today, 1));
        ranges.add(range("明天", today.plusDays(1), 1));
        ranges.add(range("周末", weekend, today.getDayOfWeek() == DayOfWeek.SUNDAY ? 1 : 2));
        JsonObject conditions = new JsonObject();
        conditions.add("hot", hot);
        conditions.add("timeRange", ranges);
        return item(conditions);
    }

    private static JsonObject range(String key, LocalDate first, int days) {
        JsonArray dates = new JsonArray();
        for (int i = 0; i < days; i++) {
            dates.add(first.plusDays(i).toString());
        }
        JsonObject range = new JsonObject();
        range.addProperty("key", key);
        range.add("value", dates);
        return range;
    }

    /**
     * Banquents: the user's latest published banquets, newest first, one page of at most 20
     * without a cursor.
     */
    private JsonElement recentBanquets(Call call, Store store) {
        int userId = call.pathInt("userID");
        List<JsonObject> hosted = new ArrayList<JsonObject>();
        for (JsonObject banquet : store.objects("banquets")) {
            if (Store.isPublished(banquet) && Store.intOf(banquet, "hostID") == userId) {
                hosted.add(banquet);
            }
        }
        sort(hosted, "latest", OffsetDateTime.now(Store.ZONE));
        if (hosted.size() > 20) {
            hosted = hosted.subList(0, 20);
        }
        JsonObject page = new JsonObject();
        page.add("items", store.banquetViews(hosted, call.userId()));
        page.addProperty("itemCount", hosted.size());
        return page;
    }

    /**
     * Banquents: the banquets the user ordered on, latest start first, a page from nextCursor.
     */
    private JsonElement themesOfParticipator(Call call, Store store) {
        List<JsonObject> attended = store.banquetsAttended(call.pathInt("userID"));
        return Store.page(store.banquetViews(attended, call.userId()), call.queryInt("nextCursor"),
                call.queryInt("count"));
    }

    /**
     * Open for booking: the guest-side status is selling and the deadline is still ahead.
     */
    static boolean isAvailable(JsonObject banquet, OffsetDateTime now) {
        JsonObject detail = banquet.getAsJsonObject("detail");
        OffsetDateTime deadline = Store.timeOf(detail, "deadline");
        return "selling".equals(Store.strOf(detail, "status"))
                && (deadline == null || deadline.isAfter(now));
    }

    /**
     * Starts on one of the dates, or (exclusive) has a SKU on one of them.
     */
    static boolean isOnOneOf(JsonObject banquet, List<String> dates) {
        JsonObject detail = banquet.getAsJsonObject("detail");
        String start = Store.strOf(detail, "startTime");
        if (start != null && dates.contains(start.substring(0, 10))) {
            return true;
        }
        if (detail.has("skus")) {
            for (JsonElement sku : detail.getAsJsonArray("skus")) {
                if (dates.contains(Store.strOf(sku.getAsJsonObject(), "date"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * price / -price: cheapest / dearest first; hot: most booked first; latest: newest first;
     * otherwise upcoming ones soonest first, then past ones most recent first.
     */
    static void sort(List<JsonObject> banquets, final String order, final OffsetDateTime now) {
        Collections.sort(banquets, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                if ("price".equals(order) || "-price".equals(order)) {
                    int byPrice = Float.compare(a.get("price").getAsFloat(), b.get("price").getAsFloat());
                    return "price".equals(order) ? byPrice : -byPrice;
                }
                if ("hot".equals(order)) {
                    return Integer.compare(bookings(b), bookings(a));
                }
                if ("latest".equals(order)) {
                    return Integer.compare(Store.intOf(b, "ID"), Store.intOf(a, "ID"));
                }
                OffsetDateTime startA = Store.timeOf(a.getAsJsonObject("detail"), "startTime");
                OffsetDateTime startB = Store.timeOf(b.getAsJsonObject("detail"), "startTime");
                boolean pastA = startA.isBefore(now);
                boolean pastB = startB.isBefore(now);
                if (pastA != pastB) {
                    return pastA ? 1 : -1;
                }
                return pastA ? startB.compareTo(startA) : startA.compareTo(startB);
            }
        });
    }

    private static int bookings(JsonObject banquet) {
        return Store.intOf(banquet.getAsJsonObject("detail"), "orderCount");
    }

    /**
     * banners, collectionBanners (topics), recommendFeasts (groups with their published
     * banquets), followingFeasts (published banquets in the city of hosts the user follows) and
     * recommendSellers of the city.
     */
    private void addHomeHeader(JsonObject page, Integer cityId, Integer userId, Store store) {
        JsonArray banners = new JsonArray();
        for (JsonObject banner : store.objects("homeBanners")) {
            if (inCity(banner, cityId)) {
                JsonObject view = banner.deepCopy();
                view.remove("cityID");
                banners.add(view);
            }
        }
        page.add("banners", banners);

        JsonArray topics = new JsonArray();
        for (JsonObject topic : store.objects("topics")) {
            if (inCity(topic, cityId)) {
                JsonObject view = topic.deepCopy();
                view.remove("cityID");
                topics.add(view);
            }
        }
        page.add("collectionBanners", topics);

        JsonArray recommends = new JsonArray();
        for (JsonObject recommendation : store.objects("recommendations")) {
            if (!inCity(recommendation, cityId)) {
                continue;
            }
            List<JsonObject> feasts = new ArrayList<JsonObject>();
            for (JsonElement id : recommendation.getAsJsonArray("feastIDs")) {
                JsonObject banquet = store.banquet(id.getAsInt());
                if (banquet != null && Store.isPublished(banquet)) {
                    feasts.add(banquet);
                }
            }
            JsonObject view = new JsonObject();
            view.add("ID", recommendation.get("ID"));
            view.add("title", recommendation.get("title"));
            view.add("url", recommendation.get("url"));
            view.add("feasts", store.banquetViews(feasts, userId));
            recommends.add(view);
        }
        page.add("recommendFeasts", recommends);

        List<JsonObject> following = new ArrayList<JsonObject>();
        if (userId != null) {
            for (JsonObject banquet : store.objects("banquets")) {
                if (Store.isPublished(banquet) && inCity(banquet, cityId)
                        && store.follows(userId, Store.intOf(banquet, "hostID"))) {
                    following.add(banquet);
                }
            }
        }
        sort(following, null, OffsetDateTime.now(Store.ZONE));
        page.add("followingFeasts", store.banquetViews(following, userId));

        JsonArray sellers = new JsonArray();
        for (JsonObject hot : store.objects("hotSellers")) {
            if (inCity(hot, cityId)) {
                sellers.add(store.sellerView(Store.intOf(hot, "userID")));
            }
        }
        page.add("recommendSellers", sellers);
    }

    private static boolean inCity(JsonObject object, Integer cityId) {
        return cityId == null || !object.has("cityID") || Store.intOf(object, "cityID") == cityId;
    }

    /**
     * Banquents: the banquet under "item", as the signed-in user sees it.
     */
    private JsonElement theme(Call call, Store store) {
        JsonObject banquet = store.banquet(call.pathInt("feastID"));
        if (banquet == null) {
            throw HttpError.notFound();
        }
        return item(store.banquetView(banquet, call.userId()));
    }

    /**
     * Reviews: the banquet's reviews, newest first, a page from nextCursor.
     */
    private JsonElement reviews(Call call, Store store) {
        int banquetId = call.pathInt("feastID");
        if (store.banquet(banquetId) == null) {
            throw HttpError.notFound();
        }
        List<JsonObject> reviews = new ArrayList<JsonObject>();
        for (JsonObject review : store.objects("reviews")) {
            if (Store.intOf(review, "feastID") == banquetId) {
                reviews.add(review);
            }
        }
        Collections.sort(reviews, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Store.timeOf(b, "createdAt").compareTo(Store.timeOf(a, "createdAt"));
            }
        });
        JsonArray views = new JsonArray();
        for (JsonObject review : reviews) {
            views.add(store.reviewView(review));
        }
        return Store.page(views, call.queryInt("nextCursor"), call.queryInt("count"));
    }

    /**
     * Orders: {"item": Order} of orderID, for the guest who placed it or the banquet's host: the
     * banquet's title, kind, start and site, the guest's mobile, and the host as "user".
     */
    private JsonElement order(Call call, Store store) {
        int me = call.requireUser();
        JsonObject order = store.find("orders", call.pathInt("orderID"));
        JsonObject banquet = order == null ? null : store.banquet(Store.intOf(order, "feastID"));
        if (banquet == null || (Store.intOf(order, "userID") != me && Store.intOf(banquet, "hostID") != me)) {
            throw HttpError.notFound();
        }
        return item(orderView(order, banquet, store));
    }

    private static JsonObject orderView(JsonObject order, JsonObject banquet, Store store) {
        JsonObject view = new JsonObject();
        view.add("feastID", banquet.get("ID"));
        view.add("title", banquet.get("title"));
        view.add("typeID", banquet.get("typeID"));
        view.add("quantity", order.get("quantity"));
        JsonObject guest = store.user(Store.intOf(order, "userID"));
        if (guest.has("profile")) {
            view.add("mobile", guest.getAsJsonObject("profile").get("mobile"));
        }
        view.add("remark", order.get("remark"));
        view.add("startTime", banquet.getAsJsonObject("detail").get("startTime"));
        view.add("status", order.get("status"));
        if (banquet.has("placeID") && !banquet.get("placeID").isJsonNull()) {
            view.add("site", store.siteView(Store.intOf(banquet, "placeID")));
        }
        view.add("user", store.tinyUser(Store.intOf(banquet, "hostID")));
        return view;
    }

    /**
     * The signed-in guest books a banquet open for booking (see isAvailable): quantity guests of
     * an adventure one within the places left, or quantity tables of an exclusive one's selling
     * SKU skuID within its tables left. The order is paid as a tailor order is (couponID, and
     * useBalance with the purse password, see PurseApi.payFromBalance): paid from the purse, the
     * coupon is used and the guests (or tables, in the SKU and the banquet) are counted;
     * otherwise it stays unpaid and queryString is for the third party. OrderAuthV3 with the
     * Order under "item".
     */
    private JsonElement book(Call call, Store store) {
        int me = call.requireUser();
        JsonObject banquet = store.banquet(call.pathInt("feastID"));
        if (banquet == null || !Store.isPublished(banquet)) {
            throw HttpError.notFound();
        }
        JsonObject detail = banquet.getAsJsonObject("detail");
        JsonObject sku = null;
        int left = Store.intOf(detail, "upperLimit") - Store.intOf(detail, "orderCount");
        if (Store.intOf(banquet, "typeID") == 2) {
            Integer skuId = call.formInt("skuID");
            for (JsonElement element : detail.getAsJsonArray("skus")) {
                if (skuId != null && Store.intOf(element.getAsJsonObject(), "ID") == skuId
                        && "selling".equals(Store.strOf(element.getAsJsonObject(), "status"))) {
                    sku = element.getAsJsonObject();
                }
            }
            left = sku == null ? 0 : Store.intOf(sku, "count") - Store.intOf(sku, "orderCount");
        }
        Integer quantity = call.formInt("quantity");
        if (!isAvailable(banquet, OffsetDateTime.now(Store.ZONE)) || quantity == null || quantity <= 0
                || quantity > left) {
            throw HttpError.badRequest("该宴席无法预订");
        }
        float amount = banquet.get("price").getAsFloat() * quantity;
        JsonObject coupon = PurseApi.usableCoupon(call, store, me);
        if (coupon != null) {
            amount = Math.max(0, amount - Store.intOf(coupon, "denomination"));
        }
        boolean paid = PurseApi.payFromBalance(call, store, me, amount, Store.strOf(banquet, "title"));
        JsonObject order = new JsonObject();
        order.addProperty("ID", store.nextId("orders"));
        order.addProperty("userID", me);
        order.add("feastID", banquet.get("ID"));
        if (sku != null) {
            order.add("skuID", sku.get("ID"));
        }
        order.addProperty("quantity", quantity);
        order.addProperty("status", paid ? "paid" : "unpaid");
        store.list("orders").add(order);
        JsonObject answer = item(orderView(order, banquet, store));
        if (paid) {
            if (coupon != null) {
                coupon.addProperty("status", "used");
                coupon.addProperty("useTime", Store.DATE_TIME.format(OffsetDateTime.now(Store.ZONE)));
            }
            detail.addProperty("orderCount", Store.intOf(detail, "orderCount") + quantity);
            if (sku != null) {
                sku.addProperty("orderCount", Store.intOf(sku, "orderCount") + quantity);
            }
        } else {
            answer.addProperty("queryString", "out_trade_no=" + Store.intOf(order, "ID")
                    + "&subject=" + Store.strOf(banquet, "title") + "&total_fee=" + amount
                    + "&pay_way=" + call.form("payWay"));
        }
        return answer;
    }

    /**
     * The signed-in user, who ordered on feastID, reviews it with a score of 1 to 5 (also taken
     * as the cook, attitude and environment scores) and content. Banquents: up to 3 published
     * banquets of the same city still to come that the user has not ordered on, soonest first.
     */
    private JsonElement review(Call call, Store store) {
        int me = call.requireUser();
        int banquetId = call.pathInt("feastID");
        JsonObject banquet = store.banquet(banquetId);
        if (banquet == null || !store.banquetsAttended(me).contains(banquet)) {
            throw HttpError.notFound();
        }
        Integer score = call.formInt("score");
        if (score == null || score < 1 || score > 5) {
            throw HttpError.badRequest("请打1到5分");
        }
        JsonObject review = new JsonObject();
        review.addProperty("ID", store.nextId("reviews"));
        review.addProperty("userID", me);
        review.addProperty("feastID", banquetId);
        review.addProperty("content", call.form("content"));
        review.addProperty("score", (float) score);
        review.addProperty("cookScore", score);
        review.addProperty("attitudeScore", score);
        review.addProperty("envScore", score);
        review.add("imageUrls", new JsonArray());
        review.addProperty("createdAt", Store.DATE_TIME.format(OffsetDateTime.now(Store.ZONE)));
        store.list("reviews").add(review);

        List<JsonObject> attended = store.banquetsAttended(me);
        List<JsonObject> recommended = new ArrayList<JsonObject>();
        OffsetDateTime now = OffsetDateTime.now(Store.ZONE);
        for (JsonObject other : store.objects("banquets")) {
            if (Store.isPublished(other) && !attended.contains(other)
                    && Store.intOf(other, "cityID") == Store.intOf(banquet, "cityID")
                    && Store.timeOf(other.getAsJsonObject("detail"), "startTime").isAfter(now)) {
                recommended.add(other);
            }
        }
        Collections.sort(recommended, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Store.timeOf(a.getAsJsonObject("detail"), "startTime")
                        .compareTo(Store.timeOf(b.getAsJsonObject("detail"), "startTime"));
            }
        });
        JsonObject answer = new JsonObject();
        answer.add("items", store.banquetViews(recommended.subList(0, Math.min(3, recommended.size())), me));
        return answer;
    }

    /**
     * Banquents: a new draft of the kind (1 adventure, 2 exclusive) of the signed-in seller, who
     * must be permitted that kind, filled from the banquet sent (see applyEdits); in the open
     * city 45055.
     */
    private JsonElement createDraft(Call call, Store store, int typeId) {
        int userId = call.requireUser();
        JsonObject user = store.user(userId);
        if (user == null || !user.has("seller") || user.get("seller").isJsonNull()
                || !Store.permits(user.getAsJsonObject("seller"), typeId)) {
            throw new HttpError(403, "无权操作");
        }
        JsonObject banquet = new JsonObject();
        banquet.addProperty("ID", store.nextId("banquets"));
        banquet.addProperty("typeID", typeId);
        banquet.addProperty("sellerStatus", "draft");
        banquet.addProperty("cityID", 45055);
        banquet.addProperty("hostID", userId);
        JsonObject detail = new JsonObject();
        detail.addProperty("orderCount", 0);
        banquet.add("detail", detail);
        applyEdits(banquet, call.json(), store, userId);
        store.list("banquets").add(banquet);
        return item(store.banquetView(banquet, userId));
    }

    /**
     * Banquents: saves the banquet sent over the signed-in seller's own banquet of the kind; a
     * draft when draft is set, otherwise one already out of the drafts.
     */
    private JsonElement updateOwn(Call call, Store store, int typeId, boolean draft) {
        int userId = call.requireUser();
        JsonObject banquet = store.banquet(call.pathInt("feastID"));
        if (banquet == null || Store.intOf(banquet, "typeID") != typeId) {
            throw HttpError.notFound();
        }
        if (Store.intOf(banquet, "hostID") != userId) {
            throw new HttpError(403, "无权操作");
        }
        if ("draft".equals(Store.strOf(banquet, "sellerStatus")) != draft) {
            throw HttpError.badRequest(draft ? "该宴席不是草稿" : "该宴席是草稿");
        }
        applyEdits(banquet, call.json(), store, userId);
        return item(store.banquetView(banquet, userId));
    }

    /**
     * What a seller writes: title, cover, price, the detail (all but its order count and status;
     * the days merged by mergeSkus) and the site, which must be one of the seller's places. The
     * price shown is the original price. Images not yet in the seller's gallery are added to it.
     */
    private static void applyEdits(JsonObject banquet, JsonObject sent, Store store, int userId) {
        for (String key : new String[]{"title", "imageUrl", "originalPrice"}) {
            if (sent.has(key)) {
                banquet.add(key, sent.get(key));
            }
        }
        if (sent.has("originalPrice") && !sent.get("originalPrice").isJsonNull()) {
            banquet.addProperty("price", sent.get("originalPrice").getAsFloat());
        }
        JsonObject detail = banquet.getAsJsonObject("detail");
        if (sent.has("detail") && sent.get("detail").isJsonObject()) {
            for (java.util.Map.Entry<String, JsonElement> entry : sent.getAsJsonObject("detail").entrySet()) {
                if (entry.getKey().equals("skus") && entry.getValue().isJsonArray()) {
                    detail.add("skus", mergeSkus(detail.get("skus"), entry.getValue().getAsJsonArray(), store));
                } else if (!entry.getKey().equals("orderCount") && !entry.getKey().equals("status")) {
                    detail.add(entry.getKey(), entry.getValue());
                }
            }
            addToGallery(sent.getAsJsonObject("detail"), store, userId);
        }
        if (sent.has("site") && sent.get("site").isJsonObject()) {
            JsonObject place = store.find("places", Store.intOf(sent.getAsJsonObject("site"), "ID"));
            if (place == null || Store.intOf(place, "ownerID") != userId) {
                throw HttpError.badRequest("不是您的场地");
            }
            banquet.addProperty("placeID", Store.intOf(place, "ID"));
        }
    }

    /**
     * The days sent: a kept day (same ID) keeps its order count, status and deadline; a new day
     * gets the next SKU ID, no orders and status selling. Dates are stored as "yyyy-MM-dd", the
     * app sends them unpadded ("2027-1-1").
     */
    private static JsonArray mergeSkus(JsonElement kept, JsonArray sent, Store store) {
        int nextId = 0;
        for (JsonObject banquet : store.objects("banquets")) {
            JsonElement skus = banquet.getAsJsonObject("detail").get("skus");
            for (JsonElement sku : skus != null && skus.isJsonArray() ? skus.getAsJsonArray() : new JsonArray()) {
                nextId = Math.max(nextId, Store.intOf(sku.getAsJsonObject(), "ID") + 1);
            }
        }
        JsonArray merged = new JsonArray();
        for (JsonElement element : sent) {
            JsonObject day = element.getAsJsonObject();
            JsonObject sku = null;
            for (JsonElement old : kept != null && kept.isJsonArray() ? kept.getAsJsonArray() : new JsonArray()) {
                if (Store.intOf(day, "ID") != 0 && Store.intOf(old.getAsJsonObject(), "ID") == Store.intOf(day, "ID")) {
                    sku = old.getAsJsonObject();
                }
            }
            if (sku == null) {
                sku = new JsonObject();
                sku.addProperty("ID", nextId++);
                sku.addProperty("orderCount", 0);
                sku.addProperty("status", "selling");
            }
            sku.addProperty("date", LocalDate.parse(Store.strOf(day, "date"), DateTimeFormatter.ofPattern("y-M-d")).toString());
            for (String key : new String[]{"lowerTime", "upperTime", "count"}) {
                sku.add(key, day.get(key));
            }
            merged.add(sku);
        }
        return merged;
    }

    private static void addToGallery(JsonObject detail, Store store, int userId) {
        JsonElement images = detail.get("images");
        for (JsonElement element : images != null && images.isJsonArray() ? images.getAsJsonArray() : new JsonArray()) {
            String url = Store.strOf(element.getAsJsonObject(), "url");
            boolean known = url == null;
            for (JsonObject image : store.objects("gallery")) {
                known = known || Store.intOf(image, "ownerID") == userId && url.endsWith(Store.strOf(image, "url"));
            }
            if (!known) {
                JsonObject image = new JsonObject();
                image.addProperty("ID", store.nextId("gallery"));
                image.addProperty("ownerID", userId);
                image.addProperty("url", url);
                store.list("gallery").add(image);
            }
        }
    }
}
