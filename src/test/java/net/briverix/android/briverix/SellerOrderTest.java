/*
 * Drives the seller's order screens against the test backend: setUp resets the backend, signs in
 * the seller and only then builds MainActivity with SellerOrderFragment in its content area.
 * list() switches the fragment's ViewPager to a tab and waits for that tab's child list to fill.
 * positionOf() finds a row by its title among the data rows, and open() taps it and builds
 * whichever screen the tap started, using the started intent. The tests follow a tapped order to
 * its guest list and order detail, and check that a guest's call and message buttons start a dial
 * intent and a chat.
 */
package net.briverix.android.briverix;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.Constants;

import net.briverix.server.BackendServer;
import net.briverix.server.SignIn;
import net.briverix.server.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SellerOrderTest {

    /**
     * Account id signed in by setUp; both tests read the orders of this seller.
     */
    private static final int SELLER = 1;

    private Application mApp;
    private SellerOrderFragment mFragment;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        BackendServer.reset();
        mApp = RuntimeEnvironment.getApplication();
        // Signed in before MainActivity is built, so the screens are created with this account
        // already active.
        SignIn.signIn(mApp, SELLER);
        mFragment = openSellerOrders();
    }

    @Test
    public void aGroupOrderOpensItsGuestsAndAnOrdersDetail() throws Exception {
        ListView list = list(SellerOrderListFragment.EXCLUSIVE_ORDER);
        int position = positionOf(list, "外婆家的腌笃鲜");
        // positionOf counts only data rows, so the view comes from the unwrapped adapter rather
        // than from the list's own adapter, which also counts headers.
        View row = rows(list).getView(position, null, list);
        assertEquals("已订1桌", text(row, R.id.banquet_detail_already_order_count));
        assertEquals("/剩余5桌", text(row, R.id.banquet_detail_order_count));

        SellerOrderActivity orders = open(SellerOrderActivity.class, list, position);
        // The default of -1 makes a missing order_type extra fail the check instead of reading as
        // 0.
        assertEquals(0, orders.getIntent().getIntExtra("order_type", -1));
        assertEquals("已订1桌", orders.getSupportActionBar().getTitle().toString());
        ListView guests = (ListView) orders.findViewById(R.id.banquet_order_list);
        View guest = guests.getAdapter().getView(0, null, guests);
        assertEquals("陈默", text(guest, R.id.my_banquet_order_item_nickname));
        assertEquals("1桌", text(guest, R.id.my_banquet_order_item_person_count));
        assertEquals("有一位朋友不吃辣", text(guest, R.id.my_banquet_order_item_remark));

        // Position 0 is a data-row index; open() adds the guest list's header count before
        // clicking.
        BanquetOrderDetailActivity detail = open(BanquetOrderDetailActivity.class, guests, 0);
        assertEquals("外婆家的腌笃鲜", text(detail.getWindow().getDecorView(), R.id.order_detail_title));
        assertEquals("联系电话：13800000004", text(detail.getWindow().getDecorView(), R.id.order_detail_phone));
        assertEquals("已支付", text(detail.getWindow().getDecorView(), R.id.order_detail_status));
    }

    @Test
    public void theSellerCallsAndMessagesAGuestOfARetailOrder() throws Exception {
        ListView list = list(SellerOrderListFragment.ADVENTURE_ORDER);
        SellerOrderActivity orders = open(SellerOrderActivity.class, list, positionOf(list, "弄堂里的本帮红烧肉"));
        assertEquals("已订2人", orders.getSupportActionBar().getTitle().toString());
        ListView guests = (ListView) orders.findViewById(R.id.banquet_order_list);
        assertEquals(2, guests.getAdapter().getCount());
        View unpaid = guests.getAdapter().getView(1, null, guests);
        assertEquals("刘洋", text(unpaid, R.id.my_banquet_order_item_nickname));
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.my_banquet_order_item_status).getVisibility());

        View guest = guests.getAdapter().getView(0, null, guests);
        guest.findViewById(R.id.callPhone).performClick();
        // The dial intent is read from the guest screen's shadow, because the button is inside a
        // row of that screen.
        Intent call = shadowOf(orders).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000003", call.getData().toString());

        final View message = guest.findViewById(R.id.send_message);
        final SellerOrderActivity screen = orders;
        // The first click may start nothing yet, so the wait clicks again on each poll until a
        // start is recorded. It uses peek so the intent stays queued for the read below.
        message.performClick();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                Intent started = shadowOf(screen).peekNextStartedActivity();
                if (started == null) {
                    message.performClick();
                }
                return started != null;
            }
        });
        Intent chat = shadowOf(orders).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("张晓雨", chat.getStringExtra("chat_title"));
        assertNotNull(chat.getStringExtra(Constants.CONVERSATION_ID));
    }

    private SellerOrderFragment openSellerOrders() throws Exception {
        // setup() runs the activity through create, start and resume. The wait then makes sure
        // MainActivity has put a fragment in main_content, so the replace below swaps out that
        // fragment.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentById(R.id.main_content) != null;
            }
        });
        SellerOrderFragment fragment = SellerOrderFragment.getInstance();
        // commitNow runs the transaction at once, so the fragment's view exists when list() first
        // reads it.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment).commitNow();
        return fragment;
    }

    private ListView list(int tab) throws Exception {
        ((ViewPager) mFragment.getView().findViewById(R.id.tabs_fragment_view_pager)).setCurrentItem(tab);
        // Runs the queued main-looper work, so the page change and the creation of the tab's child
        // fragment are done before the children are scanned.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment child : mFragment.getChildFragmentManager().getFragments()) {
            // A child fragment is matched to a tab by its "position" argument, not by its index in
            // the fragment manager.
            if (child.getArguments().getInt("position") == tab) {
                final ListView list = (ListView) child.getView().findViewById(R.id.banquet_order_list);
                Wait.until(new Callable<Boolean>() {
                    public Boolean call() {
                        // The adapter can be set before any data arrives, so the wait also needs
                        // at least one data row.
                        return list.getAdapter() != null && rows(list).getCount() > 0;
                    }
                });
                return list;
            }
        }
        throw new AssertionError("tab " + tab + " is not shown");
    }

    private static ListAdapter rows(ListView list) {
        // The list's adapter wraps the data rows in a HeaderViewListAdapter; unwrapping gives the
        // data rows with headers and footers left out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int positionOf(ListView list, String title) {
        for (int i = 0; i < rows(list).getCount(); i++) {
            // Each call inflates a fresh row, because no convertView is passed, and reads its
            // title.
            if (text(rows(list).getView(i, null, list), R.id.banquet_detail_order_title).equals(title)) {
                return i;
            }
        }
        throw new AssertionError(title + " is not listed");
    }

    /**
     * Taps the row and opens the screen it starts, with the intent it was started with.
     */
    private <T extends BaseActivity> T open(Class<T> screen, ListView list, int position) {
        // performItemClick counts header rows, so the header count is added. For example, with one
        // header, data row 0 is clicked as list position 1.
        int listPosition = position + list.getHeaderViewsCount();
        list.performItemClick(null, listPosition, list.getAdapter().getItemId(listPosition));
        // The intent is taken from the application's shadow and must name the expected class
        // before that screen is built from it, so the screen sees the extras the row set.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(View view, int id) {
        // Throws if no view with that id exists or if the view is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
