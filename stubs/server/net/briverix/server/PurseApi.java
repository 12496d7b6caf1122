// Part of the test backend replacement: the coupon and purse endpoints of the app's IRouterAccount, and those the purse core (net.briverix.amber) reads.
package net.briverix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.util.List;

/**
 * Coupons in the seed ("coupons") keep the Coupon JSON names plus the link userID, absent while a
 * coupon's code is not yet redeemed; a usable coupon is "waiting". A user's purse is
 * {"balance", "password"} under "purse" (no "password" until one is set); purse entries
 * ("purseTransactions") keep the PurseDetail JSON names plus userID, their type "income",
 * "expend" or "withdrawal", their status "finished" or "processing"; bank cards ("bankCards")
 * keep the BankCards JSON names plus userID.
 */
class PurseApi extends Api {

    @Override
    void register(Routes routes) {
        routes.add("GET", "/account/v5/coupons", "coupons");
        routes.add("GET", "/account/v5/coupons/usable", "usableCoupons");
        routes.add("POST", "/account/v5/coupon/exchange", "exchangeCoupon");
        routes.add("GET", "/account/v5/purse", "purse");
        routes.add("GET", "/account/v5/purse/details", "purseDetails");
        routes.add("GET", "/account/v5/purse/bankcards", "bankCards");
        routes.add("POST", "/account/v5/purse/password/create", "createPassword");
        routes.add("POST", "/account/v5/purse/password/update", "updatePassword");
        routes.add("POST", "/account/v5/purse/withdrawal", "withdrawal");
    }

    @Override
    JsonElement answer(String name, Call call, Store store) {
        switch (name) {
            case "coupons":
                return coupons(call, store);
            case "usableCoupons":
                return usableCoupons(call, store);
            case "exchangeCoupon":
                return exchangeCoupon(call, store);
            case "purse":
                return purse(call, store);
            case "purseDetails":
                return purseDetails(call, store);
            case "bankCards":
                return bankCards(call, store);
            case "createPassword":
                return setPassword(call, store, false);
            case "updatePassword":
                return setPassword(call, store, true);
            case "withdrawal":
                return withdrawal(call, store);
            default:
                throw HttpError.notFound();
        }
    }

    /**
     * Coupons: the user's coupons, newest first, a page from nextCursor, with usableCouponNum.
     */
    private JsonElement coupons(Call call, Store store) {
        int userId = call.requireUser();
        JsonArray views = new JsonArray();
        int usable = 0;
        List<JsonObject> coupons = store.objects("coupons");
        for (int i = coupons.size() - 1; i >= 0; i--) {
            if (Store.intOf(coupons.get(i), "userID") == userId) {
                JsonObject view = couponView(coupons.get(i));
                views.add(view);
                if ("waiting".equals(Store.strOf(view, "status"))) {
                    usable++;
                }
            }
        }
        JsonObject page = Store.page(views, call.queryInt("nextCursor"), call.queryInt("count"));
        page.addProperty("usableCouponNum", usable);
        return page;
    }

    /**
     * Coupons: all of the user's usable coupons whose condition the amount to pay (condition)
     * meets.
     */
    private JsonElement usableCoupons(Call call, Store store) {
        int userId = call.requireUser();
        Integer amount = call.queryInt("condition");
        JsonArray views = new JsonArray();
        for (JsonObject coupon : store.objects("coupons")) {
            JsonObject view = couponView(coupon);
            if (Store.intOf(coupon, "userID") == userId && "waiting".equals(Store.strOf(view, "status"))
                    && coupon.get("condition").getAsFloat() <= (amount == null ? 0 : amount)) {
                views.add(view);
            }
        }
        return Store.page(views, null, views.size());
    }

    /**
     * Gives the signed-in user the coupon of that code, unless someone redeemed it already.
     * CouponForTheme: {"item": coupon}.
     */
    private JsonElement exchangeCoupon(Call call, Store store) {
        int userId = call.requireUser();
        String code = call.form("code");
        for (JsonObject coupon : store.objects("coupons")) {
            if (Store.strOf(coupon, "code").equals(code)) {
                if (coupon.has("userID")) {
                    throw HttpError.badRequest("优惠券已被兑换");
                }
                coupon.addProperty("userID", userId);
                JsonObject answer = new JsonObject();
                answer.add("item", couponView(coupon));
                return answer;
            }
        }
        throw HttpError.notFound();
    }

    /**
     * A waiting coupon past its endTime shows as expired.
     */
    private static JsonObject couponView(JsonObject coupon) {
        JsonObject view = coupon.deepCopy();
        view.remove("userID");
        if ("waiting".equals(Store.strOf(coupon, "status"))
                && Store.timeOf(coupon, "endTime").isBefore(OffsetDateTime.now(Store.ZONE))) {
            view.addProperty("status", "expired");
        }
        return view;
    }

    /**
     * PurseForTheme: {"item": PurseInfo}; the totals are the sums of the user's entries of each
     * type, withdrawalCountToday the withdrawals made today.
     */
    private JsonElement purse(Call call, Store store) {
        int userId = call.requireUser();
        JsonObject purse = purseOf(store, userId);
        float income = 0;
        float expend = 0;
        float withdrawal = 0;
        int withdrawalsToday = 0;
        for (JsonObject entry : store.objects("purseTransactions")) {
            if (Store.intOf(entry, "userID") != userId) {
                continue;
            }
            String type = Store.strOf(entry, "type");
            float fee = entry.get("fee").getAsFloat();
            if ("income".equals(type)) {
                income += fee;
            } else if ("expend".equals(type)) {
                expend += fee;
            } else if ("withdrawal".equals(type)) {
                withdrawal += fee;
                if (Store.timeOf(entry, "createdAt").atZoneSameInstant(Store.ZONE).toLocalDate()
                        .equals(OffsetDateTime.now(Store.ZONE).toLocalDate())) {
                    withdrawalsToday++;
                }
            }
        }
        JsonObject item = new JsonObject();
        item.addProperty("ID", userId);
        item.add("balance", purse.get("balance"));
        item.addProperty("income", income);
        item.addProperty("expend", expend);
        item.addProperty("withdrawal", withdrawal);
        item.addProperty("withdrawalCountToday", withdrawalsToday);
        item.addProperty("issetPassword", purse.has("password"));
        JsonObject answer = new JsonObject();
        answer.add("item", item);
        return answer;
    }

    /**
     * PurseDetail: the user's entries of that type, newest first, a page from nextCursor.
     */
    private JsonElement purseDetails(Call call, Store store) {
        int userId = call.requireUser();
        String type = call.query("type");
        JsonArray views = new JsonArray();
        List<JsonObject> entries = store.objects("purseTransactions");
        for (int i = entries.size() - 1; i >= 0; i--) {
            JsonObject entry = entries.get(i);
            if (Store.intOf(entry, "userID") == userId && Store.strOf(entry, "type").equals(type)) {
                JsonObject view = entry.deepCopy();
                view.remove("userID");
                views.add(view);
            }
        }
        return Store.page(views, call.queryInt("nextCursor"), call.queryInt("count"));
    }

    /**
     * BankCards: the user's cards.
     */
    private JsonElement bankCards(Call call, Store store) {
        int userId = call.requireUser();
        JsonArray views = new JsonArray();
        for (JsonObject card : store.objects("bankCards")) {
            if (Store.intOf(card, "userID") == userId) {
                JsonObject view = card.deepCopy();
                view.remove("userID");
                views.add(view);
            }
        }
        return Store.page(views, null, views.size());
    }

    /**
     * Sets the purse password, as the app sends it, with the verifyCode texted to the user's
     * mobile: create only while there is none, update only over one. Empty answer.
     */
    private JsonElement setPassword(Call call, Store store, boolean update) {
        int userId = call.requireUser();
        JsonObject purse = purseOf(store, userId);
        String password = call.form("password");
        if (password == null || password.isEmpty()) {
            throw HttpError.badRequest("请填写支付密码");
        }
        AccountApi.checkCode(store, AccountApi.mobileOf(store, userId), call.form("verifyCode"));
        if (purse.has("password") != update) {
            throw HttpError.badRequest(update ? "尚未设置支付密码" : "支付密码已设置");
        }
        purse.addProperty("password", password);
        return null;
    }

    /**
     * Takes amount from the balance to one of the user's cards, with the purse password, once a
     * day; the withdrawal is entered as processing. Empty answer.
     */
    private JsonElement withdrawal(Call call, Store store) {
        int userId = call.requireUser();
        JsonObject purse = purseOf(store, userId);
        if (!purse.has("password") || !Store.strOf(purse, "password").equals(call.form("password"))) {
            throw new HttpError(403, "支付密码错误");
        }
        Integer cardId = call.formInt("bankCardID");
        JsonObject card = cardId == null ? null : store.find("bankCards", cardId);
        if (card == null || Store.intOf(card, "userID") != userId) {
            throw HttpError.notFound();
        }
        float amount = Float.parseFloat(call.form("amount"));
        float balance = purse.get("balance").getAsFloat();
        if (amount <= 0 || amount > balance) {
            throw HttpError.badRequest("提现金额超出余额");
        }
        JsonObject info = purse(call, store).getAsJsonObject().getAsJsonObject("item");
        if (info.get("withdrawalCountToday").getAsInt() > 0) {
            throw HttpError.badRequest("每天只能提现一次");
        }
        purse.addProperty("balance", balance - amount);
        addEntry(store, userId, "withdrawal", "提现至" + Store.strOf(card, "bank"), "processing", amount);
        return null;
    }

    private static JsonObject purseOf(Store store, int userId) {
        JsonObject user = store.user(userId);
        if (!user.has("purse")) {
            JsonObject purse = new JsonObject();
            purse.addProperty("balance", 0);
            user.add("purse", purse);
        }
        return user.getAsJsonObject("purse");
    }

    /**
     * The user's usable coupon that couponID names, null for none (absent or 0).
     */
    static JsonObject usableCoupon(Call call, Store store, int userId) {
        Integer couponId = call.formInt("couponID");
        if (couponId == null || couponId == 0) {
            return null;
        }
        JsonObject coupon = store.find("coupons", couponId);
        if (coupon == null || Store.intOf(coupon, "userID") != userId
                || !"waiting".equals(Store.strOf(coupon, "status"))) {
            throw HttpError.badRequest("该优惠券不可用");
        }
        return coupon;
    }

    /**
     * An order's payment from the purse: with useBalance 1 the purse password must match; when
     * the balance covers the amount it is taken, entered as an expense titled title, and true is
     * answered. Otherwise nothing is taken (the third party pays the whole).
     */
    static boolean payFromBalance(Call call, Store store, int userId, float amount, String title) {
        Integer useBalance = call.formInt("useBalance");
        if (useBalance == null || useBalance != 1) {
            return false;
        }
        JsonObject purse = store.user(userId).getAsJsonObject("purse");
        if (purse == null || !Store.strOf(purse, "password").equals(call.form("password"))) {
            throw new HttpError(403, "支付密码错误");
        }
        float balance = purse.get("balance").getAsFloat();
        if (balance < amount) {
            return false;
        }
        purse.addProperty("balance", balance - amount);
        addEntry(store, userId, "expend", title, "finished", amount);
        return true;
    }

    /**
     * Enters a purse entry of the user, made now.
     */
    static void addEntry(Store store, int userId, String type, String title, String status, float fee) {
        JsonObject entry = new JsonObject();
        entry.addProperty("userID", userId);
        entry.addProperty("type", type);
        entry.addProperty("title", title);
        entry.addProperty("status", status);
        entry.addProperty("fee", fee);
        entry.addProperty("createdAt", Store.DATE_TIME.format(OffsetDateTime.now(Store.ZONE)));
        store.list("purseTransactions").add(entry);
    }
}
