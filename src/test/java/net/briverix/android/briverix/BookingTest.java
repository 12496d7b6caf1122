/*
 * Robolectric tests of booking a banquet from its detail screen and paying through the purse
 * password screen, with the store reset before each test. One test books two guests, applies the
 * only coupon and checks the order, balance, coupon, sale count and the host's view. The other
 * tries a wrong password, a cancelled Alipay payment and a paid table on a chosen day, and checks
 * that the first two leave orders and balances unchanged. The book and pay helpers walk the
 * screens in order, handing each started activity's result back by hand. Server state is read
 * through the backend's API and store.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Banquent.Order;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.briverix.server.BackendServer;
import net.briverix.server.SignIn;
import net.briverix.server.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Booking a banquet from its detail and paying for it as a tailor order is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * User IDs used for sign-in and for API calls made as each user.
     */
    private static final int GUEST = 3;
    private static final int HOST = 1;

    private Application mApp;

    @Before
    public void setUp() {
        TestBackend.start();
        // Resetting the store gives each test the same starting balance, coupon and order list;
        // the later balance checks depend on it.
        BackendServer.reset();
        mApp = RuntimeEnvironment.getApplication();
        SignIn.signIn(mApp, GUEST);
    }

    @Test
    public void booksTwoGuestsWithACouponFromThePurse() throws Exception {
        BanquetOrderActivity booking = book(1003);
        // One tap on plus raises the quantity from 1 to 2.
        booking.findViewById(R.id.plus_banquet_order).performClick();
        assertEquals("2位", text(booking, R.id.quantity_banquet_order));
        assertEquals("合计：396元", text(booking, R.id.price_banquet_order));
        final BanquetOrderActivity screen = booking;
        // The coupon count is loaded after the screen opens, so it is awaited before the coupon
        // list is opened.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return "1张可用".equals(text(screen, R.id.coupon_banquet_order));
            }
        });

        booking.findViewById(R.id.coupon_holder_banquet_order).performClick();
        Intent couponIntent = shadowOf(booking).getNextStartedActivity();
        final CouponUseActivity coupons = Robolectric.buildActivity(CouponUseActivity.class, couponIntent).setup().get();
        final ListView choices = (ListView) coupons.findViewById(R.id.coupons_fragment_swipe_refresh).findViewById(R.id.coupons_list);
        // The adapter is null until the list loads; exactly one usable coupon is expected.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return choices.getAdapter() != null
                        && ((HeaderViewListAdapter) choices.getAdapter()).getWrappedAdapter().getCount() == 1;
            }
        });
        // Position 1 is the first coupon past the list header.
        choices.performItemClick(null, 1, 1);
        shadowOf(booking).receiveResult(couponIntent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        // The coupon brings the total from 396 to 346, a reduction of 50.
        assertEquals("合计：346元", text(booking, R.id.price_banquet_order));
        // The total fits within the purse, so the label shows purse-only payment.
        assertEquals("使用钱包支付", text(booking, R.id.pay_way_banquet_order));

        Intent callback = pay(booking, "135790");
        Order order = (Order) callback.getSerializableExtra("order");
        assertTrue(callback.getBooleanExtra("b_success", false));
        BanquetOrderCallbackActivity success = Robolectric.buildActivity(BanquetOrderCallbackActivity.class, callback).setup().get();
        assertEquals("石库门夏日家宴", text(success, R.id.banquet_detail_host_name));
        assertEquals(2, order.getQuantity().intValue());

        JsonObject stored = lastOrder();
        assertEquals(GUEST, stored.get("userID").getAsInt());
        assertEquals(1003, stored.get("feastID").getAsInt());
        assertEquals(2, stored.get("quantity").getAsInt());
        assertEquals("paid", stored.get("status").getAsString());
        // The starting balance of 520 (the value the second test keeps after its failed payments)
        // minus the 346 paid gives 174.
        assertEquals(174f, balance(), 0.001f);
        assertEquals("used", BackendServer.store().find("coupons", 1).get("status").getAsString());
        assertEquals(6, serverBanquet(1003).getAsJsonObject("detail").get("orderCount").getAsInt());
        // The host should find the guest's order of quantity 2 in the retail order list.
        assertTrue(hostSees("/trade/v5/seller/orders/retail", 1003, "张晓雨", 2));
    }

    @Test
    public void anExclusiveTableOnADayAndPaymentsThatTakeNothing() throws Exception {
        // Baselines taken before any attempt, so the failed attempts can be shown to add no order
        // and no attendance.
        int orders = BackendServer.store().objects("orders").size();
        int attended = attended();
        BanquetOrderActivity wrong = book(1003);
        // A wrong password must start no screen and leave an error dialog, with the balance and
        // order count unchanged.
        showsError(wrong, pay(wrong, "000000"));
        assertEquals(520f, balance(), 0.001f);
        assertEquals(orders, BackendServer.store().objects("orders").size());

        BanquetOrderActivity alipay = book(1002);
        ((RadioGroup) alipay.findViewById(R.id.days_banquet_order)).check(2);
        ListView payWays = (ListView) alipay.findViewById(R.id.pay_way_list_banquet_order);
        // Position 1 in the pay-way list is taken as the purse plus Alipay option, as the label
        // check confirms.
        payWays.performItemClick(null, 1, 1);
        assertEquals("使用钱包 + 支付宝支付", text(alipay, R.id.pay_way_banquet_order));
        pay(alipay, "135790");
        // The Alipay step does not complete in this run, and the screen reports the payment as
        // cancelled.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return "支付已取消".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The cancelled payment leaves an unpaid order, the balance, the sku's sale count and the
        // attendance count all unchanged.
        assertEquals("unpaid", lastOrder().get("status").getAsString());
        assertEquals(520f, balance(), 0.001f);
        assertEquals(0, sku(1002, 10021).get("orderCount").getAsInt());
        assertEquals(attended, attended());

        // Raises the balance directly in the store so the table price can be paid from the purse
        // alone.
        BackendServer.store().user(GUEST).getAsJsonObject("purse").addProperty("balance", 4000);
        BanquetOrderActivity table = book(1002);
        ((RadioGroup) table.findViewById(R.id.days_banquet_order)).check(2);
        // The chosen day is sold as a whole table, so the quantity reads one table.
        assertEquals("1桌", text(table, R.id.quantity_banquet_order));
        assertEquals("使用钱包支付", text(table, R.id.pay_way_banquet_order));
        Intent callback = pay(table, "135790");
        // A paid booking opens the callback screen.
        assertEquals(BanquetOrderCallbackActivity.class.getName(), callback.getComponent().getClassName());
        assertEquals(10021, lastOrder().get("skuID").getAsInt());
        assertEquals("paid", lastOrder().get("status").getAsString());
        assertEquals(1, sku(1002, 10021).get("orderCount").getAsInt());
        assertEquals(2, serverBanquet(1002).getAsJsonObject("detail").get("orderCount").getAsInt());
        // With the balance raised to 4000, a remaining 912 means the table cost 3088.
        assertEquals(912f, balance(), 0.001f);
        assertEquals(attended + 1, attended());
        // Table bookings appear in the host's group order list, not the retail one.
        assertTrue(hostSees("/trade/v5/seller/orders/group", 1002, "张晓雨", 1));
    }

    /**
     * The detail as a list opens it, its book button, and the booking screen with the balance.
     */
    private BanquetOrderActivity book(int banquetId) throws Exception {
        Intent intent = new Intent(mApp, BanquetDetailActivity.class);
        // The banquet passed to the detail screen has only its ID set.
        intent.putExtra("banquet", new Gson().fromJson("{\"ID\":" + banquetId + "}", Banquent.class));
        final BanquetDetailActivity detail = Robolectric.buildActivity(BanquetDetailActivity.class, intent).setup().get();
        // The book button is awaited as shown before it is tapped.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.banquet_detail_book).isShown();
            }
        });
        detail.findViewById(R.id.banquet_detail_book).performClick();
        final BanquetOrderActivity booking = Robolectric.buildActivity(BanquetOrderActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // Both the balance and coupon labels load after the screen opens; waiting for both keeps
        // the totals and pay-way text settled before a test reads them.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return text(booking, R.id.purse_balance_banquet_order).startsWith("余额")
                        && text(booking, R.id.coupon_banquet_order).length() > 0;
            }
        });
        return booking;
    }

    /**
     * Pays with the purse password; the screen the booking then opens, or null.
     */
    private Intent pay(final BanquetOrderActivity booking, String password) throws Exception {
        // Pay starts the password screen; the entered text is read when its result is handed back.
        booking.findViewById(R.id.pay_banquet_order).performClick();
        Intent passwordIntent = shadowOf(booking).getNextStartedActivity();
        PursePwValidationActivity validation = Robolectric.buildActivity(PursePwValidationActivity.class, passwordIntent).setup().get();
        ((EditText) validation.findViewById(R.id.purse_password)).setText(password);
        shadowOf(booking).receiveResult(passwordIntent, shadowOf(validation).getResultCode(), shadowOf(validation).getResultIntent());
        // Ends once another screen starts, the booking finishes, the dialog closes, or the dialog
        // shows something other than the loading text, such as an error.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return shadowOf(booking).peekNextStartedActivity() != null || booking.isFinishing()
                        || !dialog.isShowing() || !booking.getString(R.string.base_dialog_loading)
                        .equals(shadowOf((ProgressDialog) dialog).getMessage().toString());
            }
        });
        // Consumes the started intent, so a second call returns null unless another screen starts.
        return shadowOf(booking).getNextStartedActivity();
    }

    private void showsError(BanquetOrderActivity booking, Intent started) {
        // A failed payment must start nothing, keep the dialog up with a non-empty message and
        // keep the booking screen open.
        assertEquals(null, started);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf((ProgressDialog) dialog).getMessage().length() > 0);
        assertTrue(!booking.isFinishing());
    }

    private static JsonObject lastOrder() {
        List<JsonObject> orders = BackendServer.store().objects("orders");
        // Orders are appended to the store, so the last one is the newest; an empty list throws.
        return orders.get(orders.size() - 1);
    }

    private static float balance() throws Exception {
        // Reads the balance through the API as the guest, so it reflects what the app would see.
        return TestBackend.get("/account/v5/purse", GUEST).getAsJsonObject("item").get("balance").getAsFloat();
    }

    /**
     * The count of banquets attended that the guest's person page shows.
     */
    private static int attended() throws Exception {
        return TestBackend.get("/account/v5/user/" + GUEST + "/home").getAsJsonObject("item")
                .getAsJsonObject("user").get("attendCount").getAsInt();
    }

    private static JsonObject serverBanquet(int banquetId) throws Exception {
        return TestBackend.get("/feast/v5/feast/" + banquetId, GUEST).getAsJsonObject("item");
    }

    private static JsonObject sku(int banquetId, int skuId) throws Exception {
        // Searches the banquet's skus by ID and fails the test if none matches.
        for (JsonElement sku : serverBanquet(banquetId).getAsJsonObject("detail").getAsJsonArray("skus")) {
            if (sku.getAsJsonObject().get("ID").getAsInt() == skuId) {
                return sku.getAsJsonObject();
            }
        }
        throw new AssertionError("no sku " + skuId);
    }

    /**
     * Whether the host's order list of the kind holds the guest's order of quantity on the banquet.
     */
    private static boolean hostSees(String path, int banquetId, String guest, int quantity) throws Exception {
        // Scans up to 100 of the host's banquets and looks only at the one with the given ID,
        // matching an order by the guest's nickname and quantity.
        for (JsonElement banquet : TestBackend.get(path + "?count=100", HOST).getAsJsonArray("items")) {
            if (banquet.getAsJsonObject().get("ID").getAsInt() != banquetId) {
                continue;
            }
            for (JsonElement order : banquet.getAsJsonObject().getAsJsonArray("orders")) {
                JsonObject view = order.getAsJsonObject();
                if (guest.equals(view.getAsJsonObject("user").get("nickname").getAsString())
                        && view.get("quantity").getAsInt() == quantity) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
