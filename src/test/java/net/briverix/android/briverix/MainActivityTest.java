/*
 * Drives MainActivity against the local test backend, signed in as user 3, and compares what the
 * home screen shows with what the backend serves for the same queries. firstTabList waits until
 * MainFragment in main_content has built its pager and the first tab's page has a view, then
 * returns that page's list. rows and shownTitles read the adapter wrapped inside the list's
 * HeaderViewListAdapter, so header and footer views are never counted as rows. Tests save a
 * selected city through CacheUtils before building the activity where they depend on it. Unlike
 * the other tests here, setUp does not reset the backend store.
 */
package net.briverix.android.briverix;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.briverix.adapter.TabsPagerAdapter;
import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Cities;
import com.briverix.android.briverix.network.Router;
import com.briverix.utils.BanquetReceiver;
import com.briverix.utils.CacheUtils;
import com.briverix.view.BanquetHeadView;
import com.briverix.view.RefreshAndInitListView;
import com.google.gson.JsonObject;

import net.briverix.server.SignIn;
import net.briverix.server.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * City ID saved as the selected city and used in the feed queries; the city-choice test
     * expects it in the more link without saving a city first.
     */
    private static final int SHANGHAI = 45055;

    private Application mApp;

    @Before
    public void setUp() {
        TestBackend.start();
        mApp = RuntimeEnvironment.getApplication();
        SignIn.signIn(mApp, 3);
    }

    @Test
    public void homeShowsTheFirstCategoryOfTheCityPageByPage() throws Exception {
        // Only the ID is saved as the selected city, which is enough for the home screen to
        // request that city's feed.
        CacheUtils.saveSelectedCity("{\"ID\":" + SHANGHAI + "}", mApp);
        JsonObject city = TestBackend.city(SHANGHAI);
        // The home's first tab shows the first category listed for the city, so its ID builds the
        // expected feed query.
        int firstCategory = city.getAsJsonArray("categories").get(0).getAsJsonObject().get("ID").getAsInt();
        // count=20 and the parameters match the app's feed request, so page1 is what the first tab
        // should show before paging.
        JsonObject page1 = TestBackend.get("/feast/v5/feasts?count=20&cityID=" + SHANGHAI + "&categoryID=" + firstCategory);
        // page2 continues from page1's nextCursor, which is what the list footer should load next.
        JsonObject page2 = TestBackend.get("/feast/v5/feasts?count=20&cityID=" + SHANGHAI + "&categoryID=" + firstCategory
                + "&nextCursor=" + page1.get("nextCursor").getAsInt());
        // expected starts with page 1's titles and is extended by page 2's titles once the footer
        // loads more.
        List<String> expected = TestBackend.titles(page1);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RefreshAndInitListView list = firstTabList(activity);
        // Rows arrive after the activity is built, so titles are read only once at least one row
        // exists.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) > 0;
            }
        });
        assertEquals(expected, shownTitles(list));
        // The feed header of the first page stands between the refresh header and the rows.
        View head = list.getAdapter().getView(1, null, list);
        assertTrue(head instanceof BanquetHeadView && ((BanquetHeadView) head).getChildCount() > 0);
        // Position getHeaderViewsCount() skips the refresh header and the feed header, so it is
        // the first banquet row, matching expected.get(0).
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Banquent opened = (Banquent) shadowOf(mApp).getNextStartedActivity().getSerializableExtra("banquet");
        assertEquals(expected.get(0), opened.getTitle());

        // Tapping the footer content requests the next page, which is appended below the rows
        // already shown.
        list.findViewById(R.id.refresh_list_footer_content).performClick();
        expected.addAll(TestBackend.titles(page2));
        // total is page 1 plus page 2, for example 20 + 20 = 40 rows, and the wait ends only when
        // the list holds that many.
        final int total = expected.size();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == total;
            }
        });
        assertEquals(expected, shownTitles(list));
    }

    @Test
    public void aChosenCityIsSavedAndTheHomeFollowsIt() throws Exception {
        // City ID that the home's links and the query screen should carry once the city at dialog
        // item 1 is chosen.
        final int beijing = 110100;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before any choice the feed header's more link carries the SHANGHAI city ID.
        assertEquals("cityID=" + SHANGHAI, moreLinkCity(firstTabList(activity)));

        shadowOf(activity).clickMenuItem(R.id.main_menu_city);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The city dialog's item 1 is the one labelled with the city whose ID is held in beijing.
        assertEquals("北京", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(1);

        // Choosing a city sets the activity title to that city's name and reloads the first tab
        // for it.
        assertEquals("北京", activity.getTitle().toString());
        RefreshAndInitListView list = firstTabList(activity);
        assertEquals("cityID=" + beijing, moreLinkCity(list));
        // The new feed is compared with the backend's first page for category 1 of the chosen
        // city.
        assertEquals(TestBackend.titles(TestBackend.get("/feast/v5/feasts?count=20&cityID=" + beijing + "&categoryID=1")),
                shownTitles(list));
        activity.findViewById(R.id.main_fragment_query_button).performClick();
        // The query button passes the current city as a serializable extra, whose ID must now be
        // the chosen one.
        Cities.City queried = (Cities.City) shadowOf(mApp).getNextStartedActivity().getSerializableExtra("current_city");
        assertEquals(beijing, queried.getCityId().intValue());

        // Each section shows its own title: the purse's, then the home's city again.
        shadowOf(activity).clickMenuItem(R.id.main_menu_purse);
        // Idling the main looper lets the menu's section change run before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("我的钱包", activity.getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.main_menu_home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京", activity.getTitle().toString());
    }

    @Test
    public void aFailedLoadShowsTheFailureView() throws Exception {
        CacheUtils.saveSelectedCity(TestBackend.city(SHANGHAI).toString(), mApp);
        // Binding port 0 picks a free port; closing the socket right away leaves nothing listening
        // there, so requests to it fail to connect.
        ServerSocket socket = new ServerSocket(0);
        int deadPort = socket.getLocalPort();
        socket.close();
        // The API address is set and Router is initialised again before the activity is built, so
        // its feed request goes to the dead port.
        System.setProperty("briverix.api", "http://127.0.0.1:" + deadPort);
        Router.init(mApp);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RefreshAndInitListView list = firstTabList(activity);
        // The failure view is a sibling of the list's parent, so it is found two levels up from
        // the list.
        final View failure = ((View) list.getParent().getParent()).findViewById(R.id.banquet_display_failure_content);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return failure.getVisibility() == View.VISIBLE;
            }
        });
        // A failed load must leave the list with no banquet rows as well as showing the failure
        // view.
        assertEquals(0, rows(list));
    }

    @Test
    public void aRebuiltHomeViewKeepsOneTabPerCategory() throws Exception {
        CacheUtils.saveSelectedCity("{\"ID\":" + SHANGHAI + "}", mApp);
        // The number of the city's categories is the number of tabs the pager should keep.
        int categories = TestBackend.city(SHANGHAI).getAsJsonArray("categories").size();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The call waits until the first tab's view exists, so the fragment is fully built before
        // it is detached.
        firstTabList(activity);
        MainFragment main = (MainFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_content);

        // Detaching and attaching with commitNow tears down and rebuilds the fragment's view at
        // once; the assertion then checks that rebuilding did not add a second set of tabs.
        activity.getSupportFragmentManager().beginTransaction().detach(main).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(main).commitNow();

        assertEquals(categories, main.getViewPager().getAdapter().getCount());
    }

    @Test
    public void aTappedRowListensForItsFavouriteOnlyWhileTheHomeLives() throws Exception {
        CacheUtils.saveSelectedCity("{\"ID\":" + SHANGHAI + "}", mApp);
        // The controller is kept so the test can later pause, stop and destroy the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final RefreshAndInitListView list = firstTabList(controller.get());
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) > 0;
            }
        });
        // Tapping the same row twice must leave a single receiver for the favourite change action,
        // not one per tap.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals(1, favouriteReceivers());

        // After the activity is destroyed, no receiver for that action may remain registered.
        controller.pause().stop().destroy();
        assertEquals(0, favouriteReceivers());
    }

    private int favouriteReceivers() {
        // Robolectric's shadow application lists the receivers whose filters match the intent's
        // action, so the size is the number of registered listeners.
        return shadowOf(mApp).getReceiversForIntent(new Intent(BanquetReceiver.ACTION_COLLECTION_CHANGE)).size();
    }

    private RefreshAndInitListView firstTabList(final MainActivity activity) throws Exception {
        // The poll checks each step in order, fragment, its view, a non-empty pager and the first
        // page's view, so no step dereferences something not yet built.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                MainFragment main = (MainFragment) activity.getSupportFragmentManager()
                        .findFragmentById(R.id.main_content);
                return main != null && main.getView() != null
                        && main.getViewPager().getAdapter().getCount() > 0
                        && ((TabsPagerAdapter) main.getViewPager().getAdapter()).getItem(0).getView() != null;
            }
        });
        MainFragment main = (MainFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_content);
        View page = ((TabsPagerAdapter) main.getViewPager().getAdapter()).getItem(0).getView();
        // The list is looked up inside the first tab's page view, not in the activity, since each
        // tab holds its own list.
        return (RefreshAndInitListView) page.findViewById(R.id.banquet_display_list);
    }

    /**
     * Waits for the feed and its header, taps the header's first "more" link and returns its city.
     */
    private String moreLinkCity(final RefreshAndInitListView list) throws Exception {
        // The feed header is filled with the first page, so the more link is tapped only once rows
        // exist.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) > 0;
            }
        });
        // Adapter position 1 is the feed header view, as the first test checks, and its first more
        // button starts the content screen.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tailor_horizontal_more_btn).performClick();
        String url = shadowOf(mApp).getNextStartedActivity().getStringExtra("content_url");
        // The result runs from "cityID=" to the end of the URL, so the assertions expect the city
        // parameter to come last; a URL without it makes indexOf return -1 and substring throw.
        return url.substring(url.indexOf("cityID="));
    }

    private static ListAdapter banquets(RefreshAndInitListView list) {
        // The list wraps its banquet adapter in a HeaderViewListAdapter; the wrapped adapter holds
        // only the banquet rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int rows(RefreshAndInitListView list) {
        return banquets(list).getCount();
    }

    private static List<String> shownTitles(RefreshAndInitListView list) {
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = banquets(list);
        // Each row is built by the adapter and its title view read, so titles come out in the
        // order the list shows them.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.banquet_list_item_title)).getText().toString());
        }
        return titles;
    }
}
