// Part of the test backend replacement: the seller's endpoints of the app's IRouterBanquent and IRouterAccount (own banquets by status, their orders, places, gallery).
package net.briverix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A banquet's "sellerStatus" says where it is for its host: "draft"; under audit ("auditing");
 * released ("selling", or "closed" once over); withdrawn or turned down ("notSelling",
 * "auditCanceled", "auditNotPassed"); or "deleted", which no list shows. Places carry their
 * ownerID and a review "status"; gallery images their ownerID.
 */
class SellerApi extends Api {

    private static final List<String> SOLD = Arrays.asList("selling", "closed");
    private static final List<String> UNRELEASED =
            Arrays.asList("auditing", "notSelling", "auditCanceled", "auditNotPassed");
    private static final List<String> DELETABLE =
            Arrays.asList("notSelling", "auditCanceled", "auditNotPassed");

    @Override
    void register(Routes routes) {
        routes.add("GET", "/feast/v5/seller/drafts", "drafts");
        routes.add("GET", "/feast/v5/seller/feasts/sold", "sold");
        routes.add("GET", "/feast/v5/seller/feasts/unreleased", "unreleased");
        routes.add("POST", "/feast/v5/seller/draft/submit", "submitAudit");
        routes.add("POST", "/feast/v5/seller/feast/audit/cancel", "cancelAudit");
        routes.add("POST", "/feast/v5/seller/feast/publish/cancel", "cancelPublish");
        routes.add("POST", "/feast/v5/seller/draft/delete", "deleteDraft");
        routes.add("POST", "/feast/v5/seller/feast/delete", "deleteBanquet");
        routes.add("GET", "/trade/v5/seller/orders/group", "groupOrders");
        routes.add("GET", "/trade/v5/seller/orders/retail", "retailOrders");
        routes.add("GET", "/feast/v5/seller/gallery", "gallery");
        routes.add("GET", "/account/v5/seller/places", "places");
        routes.add("POST", "/account/v5/seller/place/create", "addPlace");
    }

    @Override
    JsonElement answer(String name, Call call, Store store) {
        switch (name) {
            case "drafts":
                return banquets(call, store, Collections.singletonList("draft"));
            case "sold":
                return banquets(call, store, SOLD);
            case "unreleased":
                return banquets(call, store, UNRELEASED);
            case "submitAudit":
                return change(call, store, Collections.singletonList("draft"), "auditing");
            case "cancelAudit":
                return change(call, store, Collections.singletonList("auditing"), "auditCanceled");
            case "cancelPublish":
                return cancelPublish(call, store);
            case "deleteDraft":
                return change(call, store, Collections.singletonList("draft"), "deleted");
            case "deleteBanquet":
                return change(call, store, DELETABLE, "deleted");
            case "groupOrders":
                return orders(call, store, 2);
            case "retailOrders":
                return orders(call, store, 1);
            case "gallery":
                return gallery(call, store);
            case "places":
                return places(call, store);
            case "addPlace":
                return addPlace(call, store);
            default:
                throw HttpError.notFound();
        }
    }

    private static List<JsonObject> own(int userId, Store store, List<String> statuses) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject banquet : store.banquetsOfHost(userId)) {
            if (statuses.contains(Store.strOf(banquet, "sellerStatus"))) {
                found.add(banquet);
            }
        }
        return found;
    }

    /**
     * Banquents: the signed-in host's banquets in one of the statuses, newest first, a page from
     * nextCursor.
     */
    private JsonElement banquets(Call call, Store store, List<String> statuses) {
        int me = call.requireUser();
        List<JsonObject> found = own(me, store, statuses);
        BanquetApi.sort(found, "latest", OffsetDateTime.now(Store.ZONE));
        return Store.page(store.banquetViews(found, me), call.queryInt("nextCursor"),
                call.queryInt("count"));
    }

    /**
     * The host's banquet feastID moves from one of the statuses to the new one; another's
     * banquet or one in another status is refused.
     */
    private JsonElement change(Call call, Store store, List<String> from, String to) {
        JsonObject banquet = ownBanquet(call, store);
        if (!from.contains(Store.strOf(banquet, "sellerStatus"))) {
            throw new HttpError(409, "宴席当前状态不能这样操作");
        }
        banquet.addProperty("sellerStatus", to);
        return null;
    }

    /**
     * A released banquet still on sale is withdrawn, unless guests have ordered on it.
     */
    private JsonElement cancelPublish(Call call, Store store) {
        JsonObject banquet = ownBanquet(call, store);
        if (Store.intOf(banquet.getAsJsonObject("detail"), "orderCount") > 0) {
            throw new HttpError(409, "已有人预订，不能下架");
        }
        return change(call, store, Collections.singletonList("selling"), "notSelling");
    }

    private static JsonObject ownBanquet(Call call, Store store) {
        int me = call.requireUser();
        Integer id = call.formInt("feastID");
        JsonObject banquet = id == null ? null : store.banquet(id);
        if (banquet == null || Store.intOf(banquet, "hostID") != me) {
            throw HttpError.notFound();
        }
        return banquet;
    }

    /**
     * OrderBanquents: the host's released or withdrawn banquets of the kind (2 exclusive, 1
     * adventure), upcoming first, each with its orders; count is the tables on offer (the SKUs'
     * counts) for an exclusive banquet, the upper limit of guests for an adventure one.
     */
    private JsonElement orders(Call call, Store store, int typeId) {
        int me = call.requireUser();
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject banquet : own(me, store, Arrays.asList("selling", "closed", "notSelling"))) {
            if (Store.intOf(banquet, "typeID") == typeId) {
                found.add(banquet);
            }
        }
        BanquetApi.sort(found, null, OffsetDateTime.now(Store.ZONE));
        JsonArray views = new JsonArray();
        for (JsonObject banquet : found) {
            views.add(orderBanquetView(banquet, store));
        }
        return Store.page(views, call.queryInt("nextCursor"), call.queryInt("count"));
    }

    private static JsonObject orderBanquetView(JsonObject banquet, Store store) {
        JsonObject detail = banquet.getAsJsonObject("detail");
        JsonObject view = new JsonObject();
        view.add("ID", banquet.get("ID"));
        view.add("title", banquet.get("title"));
        view.add("imageUrl", banquet.get("imageUrl"));
        view.add("startTime", detail.get("startTime"));
        view.add("endTime", detail.get("endTime"));
        view.add("lowerLimit", detail.get("lowerLimit"));
        view.add("upperLimit", detail.get("upperLimit"));
        view.add("orderCount", detail.get("orderCount"));
        int count = Store.intOf(detail, "upperLimit");
        if (detail.has("skus")) {
            count = 0;
            for (JsonElement sku : detail.getAsJsonArray("skus")) {
                count += Store.intOf(sku.getAsJsonObject(), "count");
            }
        }
        view.addProperty("count", count);
        JsonArray orders = new JsonArray();
        for (JsonObject order : store.objects("orders")) {
            if (Store.intOf(order, "feastID") == Store.intOf(banquet, "ID")) {
                orders.add(orderView(order, banquet, store));
            }
        }
        view.add("orders", orders);
        return view;
    }

    /**
     * Order as its banquet's host sees it: the guest as "user" with the guest's mobile, and the
     * start of the booked SKU's day (exclusive) or of the banquet.
     */
    private static JsonObject orderView(JsonObject order, JsonObject banquet, Store store) {
        JsonObject detail = banquet.getAsJsonObject("detail");
        int guestId = Store.intOf(order, "userID");
        JsonObject view = new JsonObject();
        view.add("feastID", banquet.get("ID"));
        view.add("title", banquet.get("title"));
        view.add("typeID", banquet.get("typeID"));
        view.add("quantity", order.get("quantity"));
        JsonObject guest = store.user(guestId);
        if (guest.has("profile")) {
            view.add("mobile", guest.getAsJsonObject("profile").get("mobile"));
        }
        view.add("remark", order.get("remark"));
        view.add("startTime", detail.get("startTime"));
        if (order.has("skuID") && detail.has("skus")) {
            for (JsonElement element : detail.getAsJsonArray("skus")) {
                JsonObject sku = element.getAsJsonObject();
                if (Store.intOf(sku, "ID") == Store.intOf(order, "skuID")) {
                    String start = Store.strOf(detail, "startTime");
                    view.addProperty("startTime", Store.strOf(sku, "date") + "T"
                            + Store.strOf(sku, "lowerTime") + start.substring(16));
                }
            }
        }
        view.add("status", order.get("status"));
        if (banquet.has("placeID") && !banquet.get("placeID").isJsonNull()) {
            view.add("site", store.siteView(Store.intOf(banquet, "placeID")));
        }
        view.add("user", store.tinyUser(guestId));
        return view;
    }

    /**
     * HostGallery: the signed-in host's gallery images, newest first, a page from nextCursor.
     */
    private JsonElement gallery(Call call, Store store) {
        int me = call.requireUser();
        List<JsonObject> images = new ArrayList<JsonObject>();
        for (JsonObject image : store.objects("gallery")) {
            if (Store.intOf(image, "ownerID") == me) {
                images.add(image);
            }
        }
        Collections.sort(images, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(Store.intOf(b, "ID"), Store.intOf(a, "ID"));
            }
        });
        JsonArray views = new JsonArray();
        for (JsonObject image : images) {
            JsonObject view = new JsonObject();
            view.add("url", image.get("url"));
            views.add(view);
        }
        return Store.page(views, call.queryInt("nextCursor"), call.queryInt("count"));
    }

    /**
     * Places: every place of the signed-in seller, in the order they were added.
     */
    private JsonElement places(Call call, Store store) {
        int me = call.requireUser();
        JsonArray views = new JsonArray();
        for (JsonObject place : store.objects("places")) {
            if (Store.intOf(place, "ownerID") == me) {
                views.add(store.siteView(Store.intOf(place, "ID")));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("items", views);
        answer.addProperty("itemCount", views.size());
        answer.addProperty("itemTotalCount", views.size());
        return answer;
    }

    /**
     * A new place of the signed-in seller from provinceID, cityID, countyID and address, to be
     * reviewed. Only a seller may add one, and every field is needed.
     */
    private JsonElement addPlace(Call call, Store store) {
        int me = call.requireUser();
        if (!store.user(me).has("seller")) {
            throw new HttpError(403, "无权操作");
        }
        Integer provinceId = call.formInt("provinceID");
        Integer cityId = call.formInt("cityID");
        Integer countyId = call.formInt("countyID");
        String address = call.form("address");
        if (provinceId == null || cityId == null || countyId == null || address == null
                || address.trim().isEmpty()) {
            throw HttpError.badRequest("请填写完整的地址");
        }
        JsonObject place = new JsonObject();
        place.addProperty("ID", store.nextId("places"));
        place.addProperty("ownerID", me);
        place.addProperty("address", address.trim());
        place.addProperty("provinceID", provinceId);
        place.addProperty("cityID", cityId);
        place.addProperty("countyID", countyId);
        place.addProperty("status", "reviewing");
        store.list("places").add(place);
        return null;
    }
}
