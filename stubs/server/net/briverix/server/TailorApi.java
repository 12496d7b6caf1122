// Part of the test backend replacement: the endpoints of the app's IRouterTailor.
package net.briverix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.util.List;

/**
 * Tailor orders in the seed ("tailorOrders") keep the TailorOrder JSON names plus the link
 * userID; their solutions link placeID and sellerUserID, and list their dishes under "menu"
 * for the solution's page (solutionPage). An order is "waiting" until a solution
 * comes, "solved" with solutions, then "paid", "finished" or "cancelled"; a solution's status is
 * "" until it is "accepted" or "refused". A user's purse, when there is one, is
 * {"balance", "password"} under "purse" (see PurseApi); a usable coupon is "waiting".
 */
class TailorApi extends Api {

    private static final String[] SOLUTION_LINKS = {"placeID", "sellerUserID"};

    @Override
    void register(Routes routes) {
        routes.add("GET", "/trade/v5/account/custom/orders", "orderList");
        routes.add("POST", "/trade/v5/custom/order/create", "create");
        routes.add("GET", "/trade/v5/custom/order/{orderID}", "orderDetail");
        routes.add("POST", "/trade/v5/custom/order/{orderID}/pay/mobile", "orderPay");
        routes.add("POST", "/trade/v5/account/custom/order/{orderID}", "orderCancel");
        routes.add("POST", "/feast/v5/custom/solution/{solutionID}/refuse", "refuseSolution");
    }

    @Override
    JsonElement answer(String name, Call call, Store store) {
        switch (name) {
            case "orderList":
                return orderList(call, store);
            case "create":
                return create(call, store);
            case "orderDetail":
                return item(orderView(ownOrder(call, store, call.pathInt("orderID")), store));
            case "orderPay":
                return orderPay(call, store);
            case "orderCancel":
                return orderCancel(call, store);
            case "refuseSolution":
                return refuseSolution(call, store);
            default:
                throw HttpError.notFound();
        }
    }

    /**
     * TailorOrderList: the signed-in user's orders, newest first, paged by cursor.
     */
    private JsonElement orderList(Call call, Store store) {
        int userId = call.requireUser();
        List<JsonObject> orders = store.objects("tailorOrders");
        JsonArray views = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (Store.intOf(orders.get(i), "userID") == userId) {
                views.add(orderView(orders.get(i), store));
            }
        }
        return Store.page(views, call.queryInt("nextCursor"), call.queryInt("count"));
    }

    /**
     * cbdIDs and dates come joined with commas. The contact phone is the user's profile mobile.
     * TailorCreateCallback: {"item": {"ID"}}.
     */
    private JsonElement create(Call call, Store store) {
        int userId = call.requireUser();
        Integer quantity = call.formInt("quantity");
        Integer lower = call.formInt("expectedPriceLower");
        Integer upper = call.formInt("expectedPriceUpper");
        String dates = call.form("dates");
        if (dates == null || dates.isEmpty() || quantity == null || quantity <= 0
                || lower == null || upper == null || lower > upper) {
            throw HttpError.badRequest("定制信息不完整");
        }
        int id = store.nextId("tailorOrders");
        JsonObject order = new JsonObject();
        order.addProperty("ID", id);
        order.addProperty("tradeNo", "T" + (100000 + id));
        order.addProperty("userID", userId);
        JsonArray cbdIds = new JsonArray();
        String cbds = call.form("cbdIDs");
        if (cbds != null && !cbds.isEmpty()) {
            for (String cbd : cbds.split(",")) {
                cbdIds.add(Integer.parseInt(cbd.trim()));
            }
        }
        order.add("cbdIDs", cbdIds);
        order.addProperty("placeTypeID", call.formInt("placeTypeID"));
        JsonArray dateList = new JsonArray();
        for (String date : dates.split(",")) {
            dateList.add(date.trim());
        }
        order.add("dates", dateList);
        order.addProperty("diningType", call.form("diningType"));
        order.addProperty("quantity", quantity);
        order.addProperty("expectedPriceLower", lower);
        order.addProperty("expectedPriceUpper", upper);
        order.addProperty("audioUrl", call.form("audioUrl"));
        order.addProperty("platform", call.form("platform"));
        JsonObject profile = store.user(userId).getAsJsonObject("profile");
        order.add("mobile", profile == null ? null : profile.get("mobile"));
        order.addProperty("couponDenomination", 0);
        order.addProperty("createAt", Store.DATE_TIME.format(OffsetDateTime.now(Store.ZONE)));
        order.addProperty("isCommented", false);
        order.addProperty("status", "waiting");
        order.add("solutions", new JsonArray());
        store.list("tailorOrders").add(order);
        JsonObject created = new JsonObject();
        created.addProperty("ID", id);
        return item(created);
    }

    /**
     * Pays a pending solution of a solved order; couponID 0 is none. From the purse alone
     * (useBalance 1 and enough balance, with its password) the order is paid at once and the
     * answer is empty; otherwise the answer is the OrderAuthV3 for the third-party payment.
     */
    private JsonElement orderPay(Call call, Store store) {
        int userId = call.requireUser();
        JsonObject order = ownOrder(call, store, call.pathInt("orderID"));
        Integer solutionId = call.formInt("solutionID");
        JsonObject solution = solutionId == null ? null : solutionOf(order, solutionId);
        if (!"solved".equals(Store.strOf(order, "status")) || solution == null
                || !"".equals(Store.strOf(solution, "status"))) {
            throw HttpError.badRequest("该方案无法支付");
        }
        int amount = Store.intOf(solution, "price") + Store.intOf(solution, "serviceFee");
        JsonObject coupon = PurseApi.usableCoupon(call, store, userId);
        if (coupon != null) {
            amount = Math.max(0, amount - Store.intOf(coupon, "denomination"));
        }
        if (PurseApi.payFromBalance(call, store, userId, amount, Store.strOf(solution, "title"))) {
            markPaid(order, solution, coupon);
            return null;
        }
        JsonObject auth = new JsonObject();
        auth.addProperty("queryString", "out_trade_no=" + Store.strOf(order, "tradeNo")
                + "&subject=" + Store.strOf(solution, "title") + "&total_fee=" + amount
                + "&pay_way=" + call.form("payWay"));
        return auth;
    }

    private static void markPaid(JsonObject order, JsonObject solution, JsonObject coupon) {
        order.addProperty("status", "paid");
        solution.addProperty("status", "accepted");
        if (coupon != null) {
            coupon.addProperty("status", "used");
            order.add("couponDenomination", coupon.get("denomination"));
        }
    }

    /**
     * An order not yet paid is cancelled. Empty answer.
     */
    private JsonElement orderCancel(Call call, Store store) {
        JsonObject order = ownOrder(call, store, call.pathInt("orderID"));
        String status = Store.strOf(order, "status");
        if (!"waiting".equals(status) && !"solved".equals(status)) {
            throw HttpError.badRequest("该订单无法取消");
        }
        order.addProperty("status", "cancelled");
        return null;
    }

    /**
     * A pending solution of the user's order is refused with the reason. Empty answer.
     */
    private JsonElement refuseSolution(Call call, Store store) {
        int userId = call.requireUser();
        int solutionId = call.pathInt("solutionID");
        for (JsonObject order : store.objects("tailorOrders")) {
            JsonObject solution = solutionOf(order, solutionId);
            if (solution != null) {
                if (Store.intOf(order, "userID") != userId) {
                    throw HttpError.notFound();
                }
                if (!"".equals(Store.strOf(solution, "status"))) {
                    throw HttpError.badRequest("该方案已处理");
                }
                solution.addProperty("status", "refused");
                solution.addProperty("refuseReason", call.form("reason"));
                return null;
            }
        }
        throw HttpError.notFound();
    }

    /**
     * The plain HTML page of solutionID that its detailUrl names: title, host, menu and price.
     */
    static String solutionPage(Store store, int solutionId) {
        for (JsonObject order : store.objects("tailorOrders")) {
            JsonObject solution = solutionOf(order, solutionId);
            if (solution != null) {
                StringBuilder menu = new StringBuilder();
                for (JsonElement dish : solution.getAsJsonArray("menu")) {
                    menu.append("<li>").append(dish.getAsString()).append("</li>");
                }
                String title = Store.strOf(solution, "title");
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1><p>主厨："
                        + Store.strOf(store.user(Store.intOf(solution, "sellerUserID")), "nickname")
                        + "</p><h2>菜单</h2><ul>" + menu + "</ul><p>价格：" + Store.intOf(solution, "price")
                        + "元，服务费" + Store.intOf(solution, "serviceFee") + "元</p></body></html>";
            }
        }
        throw HttpError.notFound();
    }

    private static JsonObject ownOrder(Call call, Store store, int orderId) {
        JsonObject order = store.find("tailorOrders", orderId);
        if (order == null || Store.intOf(order, "userID") != call.requireUser()) {
            throw HttpError.notFound();
        }
        return order;
    }

    private static JsonObject solutionOf(JsonObject order, int solutionId) {
        for (JsonElement solution : order.getAsJsonArray("solutions")) {
            if (Store.intOf(solution.getAsJsonObject(), "ID") == solutionId) {
                return solution.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * TailorOrder: with the user, and each solution with its site and seller.
     */
    private static JsonObject orderView(JsonObject order, Store store) {
        JsonObject view = order.deepCopy();
        int userId = Store.intOf(order, "userID");
        view.remove("userID");
        view.add("user", store.userView(userId, userId));
        JsonArray solutions = new JsonArray();
        for (JsonElement element : order.getAsJsonArray("solutions")) {
            JsonObject solution = element.getAsJsonObject();
            JsonObject solutionView = solution.deepCopy();
            for (String link : SOLUTION_LINKS) {
                solutionView.remove(link);
            }
            solutionView.remove("refuseReason");
            solutionView.add("site", store.siteView(Store.intOf(solution, "placeID")));
            solutionView.add("seller", store.sellerView(Store.intOf(solution, "sellerUserID")));
            solutions.add(solutionView);
        }
        view.add("solutions", solutions);
        return view;
    }

    private static JsonObject item(JsonObject item) {
        JsonObject answer = new JsonObject();
        answer.add("item", item);
        return answer;
    }
}
