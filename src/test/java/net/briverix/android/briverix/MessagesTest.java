/*
 * Checks the message screen MessageActivityNew for user 4, with the backend store reset before
 * each test: the notification list, marking all as read, the feeds of followed hosts, deleting a
 * selected notification and how selection ends when the tab changes. list finds the fragment of
 * the requested class once its view exists and returns the list inside it, which uses the same
 * view ID for both fragment types. rows, row and text read the adapter wrapped inside the list's
 * HeaderViewListAdapter. Tests that change data check both the screen and the backend store.
 */
package net.briverix.android.briverix;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private Application mApp;

    @Before
    public void setUp() {
        TestBackend.start();
        BackendServer.reset();
        mApp = RuntimeEnvironment.getApplication();
        SignIn.signIn(mApp, 4);
    }

    @Test
    public void showsNotificationsMarksThemReadAndShowsTheFeeds() throws Exception {
        MessageActivityNew activity = Robolectric.buildActivity(MessageActivityNew.class).setup().get();
        final ListView notifications = list(activity, NotificationListFragment.class);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                // User 4 has five notifications, and the first row is checked for its text and its
                // unread marker.
                return rows(notifications) == 5;
            }
        });
        assertEquals("您预订的「三里屯深夜小馆」已支付成功", text(notifications, 0, R.id.msg_item_msg_content));
        assertEquals(View.VISIBLE, row(notifications, 0).findViewById(R.id.msg_item_unread_view).getVisibility());

        // The menu action marks all as read; the wait ends when the first row's unread marker is
        // gone.
        shadowOf(activity).clickMenuItem(R.id.menu_all_read);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return row(notifications, 0).findViewById(R.id.msg_item_unread_view).getVisibility() == View.GONE;
            }
        });
        // Every stored notification of user 4, not only the shown rows, must now be marked read in
        // the store.
        for (JsonObject notification : BackendServer.store().objects("notifications")) {
            if (notification.get("userID").getAsInt() == 4) {
                assertTrue(notification.get("isRead").getAsBoolean());
            }
        }

        // The feeds of the two hosts user 4 follows, newest first.
        final ListView feeds = list(activity, DynamicFragment.class);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                // Four feed items come from the hosts user 4 follows, with the first and last rows
                // checked for the poster's name.
                return rows(feeds) == 4;
            }
        });
        assertEquals("李小厨", text(feeds, 0, R.id.item_dynamic_nickname_tv));
        assertEquals("梧桐树下的周末餐桌", text(feeds, 0, R.id.banquet_list_item_title));
        assertEquals("王师傅", text(feeds, 3, R.id.item_dynamic_nickname_tv));

        // A feed whose banquet is gone since: the failed load lets go of the screen again.
        BackendServer.store().list("banquets").remove(BackendServer.store().banquet(1008));
        // The latest dialog is taken right after the click, so it is the progress dialog that
        // tapping the feed shows.
        feeds.performItemClick(null, 1, 1);
        final Dialog progress = ShadowDialog.getLatestDialog();
        // The test passes only once the progress dialog stops showing after the banquet fails to
        // load.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
    }

    @Test
    public void deletesTheSelectedNotification() throws Exception {
        MessageActivityNew activity = Robolectric.buildActivity(MessageActivityNew.class).setup().get();
        final ListView notifications = list(activity, NotificationListFragment.class);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return rows(notifications) == 5;
            }
        });
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.tabs_view_pager)).setCurrentItem(2);
        // The long click starts selection mode, and the following click at position 1 selects one
        // notification, so the count reads one.
        notifications.getOnItemLongClickListener().onItemLongClick(notifications, null, 1, 1);
        notifications.performItemClick(null, 1, 1);
        assertEquals("已选择1条", ((TextView) activity.findViewById(R.id.already_select_count_tv)).getText().toString());

        // Deleting removes the selected notification, ID 1, so five rows become four and the
        // former second row moves to the top.
        activity.findViewById(R.id.delete_notification_btn).performClick();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return rows(notifications) == 4;
            }
        });
        assertEquals("您的「端午家宴券」将于3天后到期", text(notifications, 0, R.id.msg_item_msg_content));
        // The store must no longer hold notification 1 after the delete.
        assertNull(BackendServer.store().find("notifications", 1));
    }

    @Test
    public void leavingTheNotificationTabEndsTheSelection() throws Exception {
        MessageActivityNew activity = Robolectric.buildActivity(MessageActivityNew.class).setup().get();
        final ListView notifications = list(activity, NotificationListFragment.class);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return rows(notifications) == 5;
            }
        });
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.tabs_view_pager);
        pager.setCurrentItem(2);
        notifications.getOnItemLongClickListener().onItemLongClick(notifications, null, 1, 1);
        notifications.performItemClick(null, 1, 1);

        // Switching to tab 0 ends selection mode, so the first row's check box is hidden.
        pager.setCurrentItem(0);
        assertEquals(View.GONE, row(notifications, 0).findViewById(R.id.msg_item_check_box).getVisibility());
        pager.setCurrentItem(2);
        // A new long click after returning starts from an empty selection, so the count reads zero
        // rather than keeping the earlier choice.
        notifications.getOnItemLongClickListener().onItemLongClick(notifications, null, 1, 1);
        assertEquals("已选择0条", ((TextView) activity.findViewById(R.id.already_select_count_tv)).getText().toString());
    }

    private static ListView list(final MessageActivityNew activity, final Class<? extends Fragment> type) throws Exception {
        // A one-element array lets the anonymous Callable hand the found fragment back, since it
        // can only use final locals.
        final Fragment[] found = new Fragment[1];
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                // The loop keeps the last fragment of the class that has a view; the wait ends as
                // soon as one is found.
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    if (type.isInstance(fragment) && fragment.getView() != null) {
                        found[0] = fragment;
                    }
                }
                return found[0] != null;
            }
        });
        return (ListView) found[0].getView().findViewById(R.id.frg_notification_list_view);
    }

    private static ListAdapter items(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int rows(ListView list) {
        // Before the fragment sets an adapter the count is zero, so polling during a wait does not
        // throw.
        return list.getAdapter() == null ? 0 : items(list).getCount();
    }

    private static View row(ListView list, int row) {
        return items(list).getView(row, null, list);
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) row(list, row).findViewById(id)).getText().toString();
    }
}
