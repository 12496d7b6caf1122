/*
 * Opens the my_circle content of FragmentContainerActivity as user 4, with the backend store reset
 * before the test. The circle fragment's first page lists the users that user 4 follows. The test
 * checks their order, that a row opens the tapped user's page with that user's ID, and that
 * confirming an unfollow removes both the row and the follow in the store. users, rows and
 * nickname read the adapter wrapped inside the list's HeaderViewListAdapter.
 */
package net.briverix.android.briverix;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCircleTest {

    private Application mApp;

    @Before
    public void setUp() {
        TestBackend.start();
        BackendServer.reset();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void listsTheFollowedUsersAndUnfollowsOne() throws Exception {
        SignIn.signIn(mApp, 4);
        Intent intent = new Intent(mApp, FragmentContainerActivity.class);
        intent.putExtra("content_name", "my_circle");
        FragmentContainerActivity activity =
                Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        Fragment circle = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_layout);
        // The first entry of the circle's fragment list is the followings page, whose list is read
        // below.
        Fragment followings = ((MyFriendsFragment) circle).mFragmentList.get(0);
        // The view is available right after setup, but the rows arrive later, hence the wait that
        // follows.
        final ListView list = (ListView) followings.getView().findViewById(R.id.friends_order_list);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 2;
            }
        });
        assertEquals("王师傅", nickname(list, 0));
        assertEquals("李小厨", nickname(list, 1));

        // A row opens that user's page, as its avatar does.
        list.performItemClick(users(list).getView(1, null, list), 2, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInformationActivityNew.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("attendee_id", -1));

        // The follow button on row 0 does not unfollow at once; it opens a confirmation dialog
        // whose positive button confirms.
        users(list).getView(0, null, list).findViewById(R.id.follow_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 1;
            }
        });
        assertEquals("李小厨", nickname(list, 0));
        // After the confirmed unfollow, the store must no longer record user 4 following user 1.
        assertFalse(BackendServer.store().follows(4, 1));
    }

    private static ListAdapter users(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int rows(ListView list) {
        // Before the fragment sets an adapter the count is zero, so polling during a wait does not
        // throw.
        return list.getAdapter() == null ? 0 : users(list).getCount();
    }

    private static String nickname(ListView list, int row) {
        return ((TextView) users(list).getView(row, null, list).findViewById(R.id.friends_nick_name)).getText().toString();
    }
}
