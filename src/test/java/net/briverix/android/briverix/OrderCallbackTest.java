/*
 * Loads real Order objects from the test backend through Router's banquet module, then places them
 * in the intents of the order screens, signed in as user 4 with the store reset before each test.
 * Each test follows the intents the screens start by building the next activity straight from the
 * captured intent, so it checks the extras each screen passes on as well as what it shows. The
 * review test also reads the stored review back from the backend store. The callback tests end by
 * pressing back and checking that MainActivity is started.
 */
package net.briverix.android.briverix;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.briverix.android.briverix.model.Banquent.Order;
import com.briverix.android.briverix.model.Banquent.Orders;
import com.briverix.android.briverix.network.Router;
import com.briverix.android.util.functional.OneParameterExpression;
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens after an order: the booking callback, the order display and the review with its
 * callback.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderCallbackTest {

    private Application mApp;

    @Before
    public void setUp() {
        TestBackend.start();
        BackendServer.reset();
        mApp = RuntimeEnvironment.getApplication();
        SignIn.signIn(mApp, 4);
    }

    @Test
    public void showsTheBookedOrderAndOpensItsDetail() throws Exception {
        Intent intent = new Intent(mApp, BanquetOrderCallbackActivity.class);
        // Order 405 with the success flag is what the booking callback screen shows after a paid
        // order.
        intent.putExtra("order", order(405));
        intent.putExtra("b_success", true);
        final BanquetOrderCallbackActivity activity =
                Robolectric.buildActivity(BanquetOrderCallbackActivity.class, intent).setup().get();
        assertEquals("三里屯深夜小馆", text(activity, R.id.banquet_detail_host_name));
        assertEquals("朝阳区三里屯路19号", text(activity, R.id.banquet_detail_address));
        assertEquals("进入群聊", text(activity, R.id.enter_group_chat_tv));
        // The payment tips arrive after the screen is built, so the text is read only once it is
        // not empty.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return text(activity, R.id.payment_success_tips).length() > 0;
            }
        });
        assertEquals("请按时到达，如有疑问请联系客服 400-800-1234\n", text(activity, R.id.payment_success_tips));

        // The detail tap starts BanquetOrderDisplayActivity, and that same intent is used to build
        // the display screen.
        activity.findViewById(R.id.banquet_detail).performClick();
        Intent detail = shadowOf(mApp).getNextStartedActivity();
        assertEquals(BanquetOrderDisplayActivity.class.getName(), detail.getComponent().getClassName());
        BanquetOrderDisplayActivity display =
                Robolectric.buildActivity(BanquetOrderDisplayActivity.class, detail).setup().get();
        assertEquals("三里屯深夜小馆", text(display, R.id.order_display_title));
        assertEquals("1位", text(display, R.id.order_display_quantity));

        // Back from the callback screen starts MainActivity with update_balance set to true.
        activity.onBackPressed();
        Intent main = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("update_balance", false));
    }

    @Test
    public void contactingTheHostOfAnOrderWithNoUserSaysTheChatCannotBeOpened() throws Exception {
        Order order = order(408);
        // The private user field is cleared by reflection to give order 408 no user before it is
        // put in the intent.
        Field user = Order.class.getDeclaredField("user");
        user.setAccessible(true);
        user.set(order, null);
        Intent intent = new Intent(mApp, BanquetOrderCallbackActivity.class);
        intent.putExtra("order", order);
        BanquetOrderCallbackActivity activity =
                Robolectric.buildActivity(BanquetOrderCallbackActivity.class, intent).setup().get();
        // Without a user, tapping the group chat shows the create-conversation failure toast and
        // starts no activity.
        activity.findViewById(R.id.enter_group_chat).performClick();
        assertEquals(activity.getString(R.string.create_conversation_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void reviewsAnAttendedBanquetAndShowsTheRecommendations() throws Exception {
        Intent intent = new Intent(mApp, BanquetOrderDisplayActivity.class);
        // Order 402 is an attended banquet whose display screen offers the review button.
        intent.putExtra("order", order(402));
        final BanquetOrderDisplayActivity display =
                Robolectric.buildActivity(BanquetOrderDisplayActivity.class, intent).setup().get();
        display.findViewById(R.id.order_display_review_btn).performClick();
        Intent review = shadowOf(mApp).getNextStartedActivity();
        // The review screen is built from the intent the review button started.
        final ReviewActivity reviewActivity = Robolectric.buildActivity(ReviewActivity.class, review).setup().get();
        assertEquals("苏浙风味家常宴", text(reviewActivity, R.id.review_banquet_title));
        ((RatingBar) reviewActivity.findViewById(R.id.review_rating)).setRating(4);
        ((TextView) reviewActivity.findViewById(R.id.review_content)).setText("糖醋小排很地道");
        reviewActivity.findViewById(R.id.review_submit_btn).performClick();
        final Intent[] callback = new Intent[1];
        // getNextStartedActivity consumes each intent it returns, so the first one found is kept
        // in the array for building the callback screen.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                callback[0] = shadowOf(mApp).getNextStartedActivity();
                return callback[0] != null;
            }
        });
        // The newest review in the store is the one just submitted, checked for user, feast, score
        // and text.
        JsonObject stored = BackendServer.store().objects("reviews").get(BackendServer.store().objects("reviews").size() - 1);
        assertEquals(4, stored.get("userID").getAsInt());
        // 1010 is the feast that order 402 belongs to.
        assertEquals(1010, stored.get("feastID").getAsInt());
        assertEquals(4, stored.get("cookScore").getAsInt());
        assertEquals("糖醋小排很地道", stored.get("content").getAsString());

        ReviewCallbackActivity activity =
                Robolectric.buildActivity(ReviewCallbackActivity.class, callback[0]).setup().get();
        // The callback screen shows the recommendation area with three recommended banquets.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recommend_content).getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.recommend_banquet_list);
        assertEquals(3, list.getAdapter().getCount());

        // Back from the review callback finishes both the display and review screens and starts
        // MainActivity.
        activity.onBackPressed();
        assertTrue(display.isFinishing());
        assertTrue(reviewActivity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    private Order order(int id) throws Exception {
        // A one-element array lets the anonymous callback hand the loaded order back, since it can
        // only use final locals.
        final Order[] order = new Order[1];
        Router.getBanquentModule().order(id, new OneParameterExpression<Orders>() {
            @Override
            public void action(Orders orders) {
                order[0] = orders.getOrder();
            }
        }, null);
        // The order arrives through the callback after the request, so the helper waits until it
        // is set before returning it.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return order[0] != null;
            }
        });
        return order[0];
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
