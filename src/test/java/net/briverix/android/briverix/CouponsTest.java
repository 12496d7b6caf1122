/*
 * Signs user 3 in against a freshly reset test backend and shows that user's own coupon list
 * inside a host activity. It then fetches the coupons usable for one order and passes them to the
 * coupon-use screen, whose exchange dialog redeems a code. Each list is read from the adapter
 * wrapped inside the ListView's HeaderViewListAdapter, one coupon_title per row, and the test
 * waits until the titles match. The redeemed coupon must then show up in both lists, so the one
 * exchange call is checked against two separate views.
 */
package net.briverix.android.briverix;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.android.briverix.model.user.Coupons;
import com.briverix.android.briverix.network.Router;
import com.briverix.android.util.functional.OneParameterExpression;

import net.briverix.server.BackendServer;
import net.briverix.server.SignIn;
import net.briverix.server.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

    private Application mApp;

    @Before
    public void setUp() {
        // The backend is started and then reset, so each test begins from the same seeded data.
        // Sign-in comes last, so the fragment and the Router calls below act for user 3.
        TestBackend.start();
        BackendServer.reset();
        mApp = RuntimeEnvironment.getApplication();
        SignIn.signIn(mApp, 3);
    }

    @Test
    public void listsMyCouponsAndARedeemedCodeAppears() throws Exception {
        FragmentContainerActivity host = Robolectric.buildActivity(FragmentContainerActivity.class,
                new Intent(mApp, FragmentContainerActivity.class)).setup().get();
        // commitNow adds the fragment synchronously, so coupons_list already exists when it is
        // looked up on the next line.
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container_layout, CouponsFragment.newInstance(CouponsFragment.MY_COUPON))
                .commitNow();
        final ListView myCoupons = (ListView) host.findViewById(R.id.coupons_list);
        // Reading starts at wrapped row 1, so the first row of this list is skipped. The four
        // titles are this user's seeded coupons, in the order they are shown.
        waitForTitles(myCoupons, 1, Arrays.asList("包场优惠券", "五月宴席券", "春日宴席券", "新人专享券"));

        // The one-element array lets the anonymous callback hand its result back to the test. It
        // stays null until the call answers.
        final Coupons[] usable = new Coupons[1];
        // 320 and 7 are passed again below as the condition and solution_id extras, so the fetched
        // list matches what the use screen is told. The two null arguments are passed as they
        // stand.
        Router.getAccountModule().couponsForWaiting(320, null, 7, new OneParameterExpression<Coupons>() {
            @Override
            public void action(Coupons coupons) {
                usable[0] = coupons;
            }
        }, null);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return usable[0] != null;
            }
        });
        // The use screen gets the fetched Coupons, selected_coupon_id 0, and the same 320 and 7
        // used for the fetch.
        Intent intent = new Intent(mApp, CouponUseActivity.class);
        intent.putExtra("coupons", usable[0]);
        intent.putExtra("selected_coupon_id", 0);
        intent.putExtra("condition", 320);
        intent.putExtra("solution_id", 7);
        CouponUseActivity use = Robolectric.buildActivity(CouponUseActivity.class, intent).setup().get();
        // This list sits inside the swipe-refresh container, so it is looked up through that view.
        ListView choices = (ListView) use.findViewById(R.id.coupons_fragment_swipe_refresh).findViewById(R.id.coupons_list);
        // Here reading starts at row 0, unlike the my-coupons list. Only one of the user's four
        // coupons is offered for this order.
        waitForTitles(choices, 0, Arrays.asList("新人专享券"));

        // The exchange menu item opens an AlertDialog. The code is typed into its coupon_code
        // field and submitted with the dialog's own coupon_exchange view, not a dialog button.
        shadowOf(use).clickMenuItem(R.id.main_menu_exchange);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.coupon_code)).setText("DUANWU30");
        dialog.findViewById(R.id.coupon_exchange).performClick();

        // After redemption the new coupon comes last in the use list but first in the my-coupons
        // list, just after the skipped row. For example, five titles are read from rows 1 to 5.
        waitForTitles(choices, 0, Arrays.asList("新人专享券", "端午家宴券"));
        waitForTitles(myCoupons, 1, Arrays.asList("端午家宴券", "包场优惠券", "五月宴席券", "春日宴席券", "新人专享券"));
    }

    /**
     * Builds each row view from index from to the end of the wrapped adapter, with a null
     * convertView, and collects its coupon_title text. If no adapter is set yet, an empty list is
     * returned, so the comparison fails and waiting goes on. The cast requires the list's adapter
     * to be a HeaderViewListAdapter.
     */
    private static List<String> titles(ListView list, int from) {
        List<String> titles = new ArrayList<String>();
        if (list.getAdapter() == null) {
            return titles;
        }
        ListAdapter coupons = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = from; i < coupons.getCount(); i++) {
            titles.add(((TextView) coupons.getView(i, null, list).findViewById(R.id.coupon_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Waits until the titles read from index from equal expected exactly, in both order and
     * length. One extra or missing coupon keeps it waiting.
     */
    private static void waitForTitles(final ListView list, final int from, final List<String> expected) throws Exception {
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(titles(list, from));
            }
        });
    }
}
