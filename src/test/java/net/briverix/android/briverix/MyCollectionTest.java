/*
 * Checks the my_collection content of FragmentContainerActivity against the local test backend,
 * with the store reset before each test. startMyCollection builds the activity through setup() and
 * returns the controller, so tests can still drive its lifecycle. openMyCollection returns the
 * activity itself for tests that only read the screen. Expected titles come from the backend's
 * collections endpoint for the same user, so the screen is compared with what the store holds
 * before and after a change. The tests cover the listing, cancelling a collection, opening a row,
 * the empty state, leaving early and recreating the screen.
 */
package net.briverix.android.briverix;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.android.briverix.model.Banquent.Banquent;

import net.briverix.server.BackendServer;
import net.briverix.server.SignIn;
import net.briverix.server.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {

    private Application mApp;

    @Before
    public void setUp() {
        TestBackend.start();
        BackendServer.reset();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void listsTheCollectionCancelsOneAndOpensARow() throws Exception {
        // User 3 has two collected banquets, which the next assertions rely on.
        SignIn.signIn(mApp, 3);
        final FragmentContainerActivity activity = openMyCollection();
        final ListView list = (ListView) activity.findViewById(R.id.collection_list);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) > 0;
            }
        });
        // count=100 asks the backend for the whole collection at once, so the expected list is not
        // cut to one page.
        List<String> expected = collectedTitles(3);
        assertEquals(2, expected.size());
        assertEquals(expected, shownTitles(list));

        int last = rows(list) - 1;
        // List position last + 1 is one past adapter index last, and the same index is passed as
        // the item ID.
        list.performItemClick(null, last + 1, last);
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can still
        // read it once the wait ends.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Banquent opened = (Banquent) shadowOf(activity).getNextStartedActivity().getSerializableExtra("banquet");
        assertEquals(expected.get(last), opened.getTitle());

        // The cancel button on row 0 removes that banquet from the collection; the wait ends when
        // one row is left.
        banquets(list).getView(0, null, list).findViewById(R.id.cancel_collection).performClick();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 1;
            }
        });
        // With the first title dropped, the store and the screen must both list only the remaining
        // banquet.
        expected.remove(0);
        assertEquals(expected, collectedTitles(3));
        assertEquals(expected, shownTitles(list));
    }

    @Test
    public void nothingCollectedShowsTheEmptyState() throws Exception {
        // User 1 has no collected banquets, so the screen's empty view must become visible.
        SignIn.signIn(mApp, 1);
        FragmentContainerActivity activity = openMyCollection();
        final View empty = activity.findViewById(R.id.collection_empty_content);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void leavingBeforeTheListComesKeepsTheAppRunning() throws Exception {
        SignIn.signIn(mApp, 3);
        ActivityController<FragmentContainerActivity> screen = startMyCollection();
        // The screen is destroyed right after setup, before its list can arrive.
        screen.pause().stop().destroy();
        // The wait keeps the test running two more seconds of wall time; there is no assertion, so
        // the test relies on nothing throwing while late responses meet the destroyed screen.
        final long end = System.currentTimeMillis() + 2000;
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    @Test
    public void aRecreatedScreenShowsTheCollectionOnce() throws Exception {
        SignIn.signIn(mApp, 3);
        ActivityController<FragmentContainerActivity> controller = startMyCollection();
        // The recreated activity is idled on the main looper before its container is inspected.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = (ViewGroup) controller.get().findViewById(R.id.fragment_container_layout);
        // One child means the collection fragment's view was placed in the container once, not
        // once per activity instance.
        assertEquals(1, container.getChildCount());
    }

    private FragmentContainerActivity openMyCollection() {
        return startMyCollection().get();
    }

    private ActivityController<FragmentContainerActivity> startMyCollection() {
        Intent intent = new Intent(mApp, FragmentContainerActivity.class);
        intent.putExtra("content_name", "my_collection");
        // setup() drives the activity through create, start and resume before the controller is
        // returned.
        return Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup();
    }

    private static ListAdapter banquets(ListView list) {
        // The list wraps its banquet adapter in a HeaderViewListAdapter; the wrapped adapter holds
        // only the banquet rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int rows(ListView list) {
        // Before the fragment sets an adapter the count is zero, so polling during a wait does not
        // throw.
        return list.getAdapter() == null ? 0 : banquets(list).getCount();
    }

    private static List<String> shownTitles(ListView list) {
        List<String> titles = new ArrayList<String>();
        // rows is re-read each pass, so the loop walks exactly the rows shown at that moment.
        for (int i = 0; i < rows(list); i++) {
            View row = banquets(list).getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.banquet_detail_collection_list_item_title)).getText().toString());
        }
        return titles;
    }

    private static List<String> collectedTitles(int userId) throws Exception {
        // The request is made as the given user, so its titles are that user's collection as
        // stored.
        return TestBackend.titles(TestBackend.get("/account/v5/collections?count=100", userId));
    }
}
