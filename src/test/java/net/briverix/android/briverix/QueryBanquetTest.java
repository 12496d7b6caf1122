/*
 * Checks the banquet search screens against the test backend for one city. It covers filtering the
 * full list of the first type by district, sorting across two pages, loading types for a city
 * given only by its ID, and recreating the result screen. Expected values are computed from the
 * backend's own feast listing, then compared with the titles or prices drawn by the list's rows.
 * Helpers unwrap the list's HeaderViewListAdapter so header and footer views are not counted as
 * rows.
 */
package net.briverix.android.briverix;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briverix.android.briverix.model.Cities;
import com.briverix.view.RefreshAndInitListView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QueryBanquetTest {

    /**
     * City ID passed to the backend and placed in the intents that open the query screens.
     */
    private static final int SHANGHAI = 45055;

    private Application mApp;

    @Before
    public void setUp() {
        TestBackend.start();
        mApp = RuntimeEnvironment.getApplication();
        // The store is not reset between these tests.
        SignIn.signIn(mApp, 3);
    }

    @Test
    public void aFilterChosenOnTheResultListShowsOnlyTheMatchingBanquets() throws Exception {
        final QueryResultActivity result = openAllOfFirstType();
        final RefreshAndInitListView list = (RefreshAndInitListView) result.findViewById(R.id.query_banquet_list_view);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) > 0;
            }
        });
        List<String> expected = new ArrayList<String>();
        for (JsonObject banquet : allOfType(1)) {
            // Only banquets whose site district name equals the option chosen below are expected
            // after filtering.
            if ("徐家汇".equals(banquet.getAsJsonObject("site").get("cbdName").getAsString())) {
                expected.add(banquet.get("title").getAsString());
            }
        }
        // The chosen district must match some but not all rows, otherwise an unapplied filter
        // would pass too.
        assertTrue(expected.size() > 0 && expected.size() < rows(list));

        result.findViewById(R.id.query_result_filter_btn).performClick();
        optionNamed(result, "徐家汇").performClick();
        result.findViewById(R.id.query_result_filter_confirm).performClick();
        final int count = expected.size();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == count;
            }
        });
        List<String> shown = shownTexts(list, R.id.banquet_list_item_title);
        // Both lists are sorted before comparing, so only the set of titles is checked, not the
        // order the filtered list shows.
        Collections.sort(expected);
        Collections.sort(shown);
        assertEquals(expected, shown);
    }

    @Test
    public void aSortHoldsAcrossThePagesOfTheList() throws Exception {
        final QueryResultActivity result = openAllOfFirstType();
        final RefreshAndInitListView list = (RefreshAndInitListView) result.findViewById(R.id.query_banquet_list_view);
        final int total = allOfType(1).size();
        // More than 20 banquets means the list needs at least a second page.
        assertTrue(total > 20);

        optionNamed(result, "价格最低").performClick();
        final View progress = result.findViewById(R.id.query_progressbar);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return progress.getVisibility() == View.GONE;
            }
        });
        // The first load after sorting is expected to hold 20 rows, one page; the footer then
        // loads the rest.
        assertEquals(20, rows(list));
        list.findViewById(R.id.refresh_list_footer_content).performClick();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == total;
            }
        });
        List<String> titles = shownTexts(list, R.id.banquet_list_item_title);
        // A set of titles as large as total means no banquet was shown twice across the pages.
        assertEquals(total, new java.util.HashSet<String>(titles).size());
        List<String> prices = shownTexts(list, R.id.banquet_list_item_price);
        for (int i = 1; i < prices.size(); i++) {
            // Each price must be no lower than the one before, which shows the sort held into the
            // second page; the whole list is the failure message.
            assertTrue(prices.toString(), Float.parseFloat(prices.get(i - 1)) <= Float.parseFloat(prices.get(i)));
        }
    }

    @Test
    public void aCityWithoutItsTypesGetsThemFromTheCityList() throws Exception {
        Intent intent = new Intent(mApp, QueryBanquetActivity.class);
        // The city is built from JSON carrying only its ID, so any types the screen shows come
        // from elsewhere; the test waits for the pager to reach three pages.
        intent.putExtra("current_city", new Gson().fromJson("{\"ID\":" + SHANGHAI + "}", Cities.City.class));
        final QueryBanquetActivity query = Robolectric.buildActivity(QueryBanquetActivity.class, intent).setup().get();
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) query.findViewById(R.id.query_activity_view_pager);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter().getCount() == 3;
            }
        });
        // With the pages loaded, the network error view stays hidden and the tab bar shows.
        assertEquals(View.GONE, query.findViewById(R.id.query_activity_net_error_content).getVisibility());
        assertEquals(View.VISIBLE, query.findViewById(R.id.query_activity_tab).getVisibility());
    }

    @Test
    public void aRecreatedResultListShowsOnce() throws Exception {
        Intent intent = new Intent(mApp, QueryResultActivity.class);
        intent.putExtra("current_city", new Gson().fromJson(TestBackend.city(SHANGHAI).toString(), Cities.City.class));
        ActivityController<QueryResultActivity> controller = Robolectric.buildActivity(QueryResultActivity.class, intent).setup();
        controller.recreate();
        // Idling the main looper runs the work posted by the recreated activity before its content
        // is counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = (ViewGroup) controller.get().findViewById(R.id.query_result_content);
        // Exactly one child means the recreated screen did not add its result content twice.
        assertEquals(1, content.getChildCount());
    }

    /**
     * Opens the query screen as the home screen does, waits for the first type's previews and
     * taps "all".
     */
    private QueryResultActivity openAllOfFirstType() throws Exception {
        Intent intent = new Intent(mApp, QueryBanquetActivity.class);
        intent.putExtra("current_city", new Gson().fromJson(TestBackend.city(SHANGHAI).toString(), Cities.City.class));
        final QueryBanquetActivity query = Robolectric.buildActivity(QueryBanquetActivity.class, intent).setup().get();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                View title = query.findViewById(R.id.query_banquet_title);
                // The title view may not exist yet, so it is null-checked before its text is read.
                return title != null && ((TextView) title).getText().length() > 0;
            }
        });
        query.findViewById(R.id.fragment_query_all_banquet_btn).performClick();
        Intent started = shadowOf(query).getNextStartedActivity();
        // The tap must start the result screen, whose intent is then used to build it directly.
        assertEquals(QueryResultActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(QueryResultActivity.class, started).setup().get();
    }

    private static View optionNamed(QueryResultActivity activity, String name) {
        List<View> found = new ArrayList<View>();
        // findViewsWithText takes an ArrayList<View>, hence the raw cast; FIND_VIEWS_WITH_TEXT
        // matches on the view's own text.
        activity.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List) found, name, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof RadioButton) {
                return view;
            }
        }
        throw new AssertionError("no option " + name);
    }

    private List<JsonObject> allOfType(int typeId) throws Exception {
        List<JsonObject> banquets = new ArrayList<JsonObject>();
        // Asks for up to 200 feasts of the city in one request and keeps those whose typeID
        // matches.
        for (JsonElement banquet : TestBackend.get("/feast/v5/feasts?count=200&cityID=" + SHANGHAI).getAsJsonArray("items")) {
            if (banquet.getAsJsonObject().get("typeID").getAsInt() == typeId) {
                banquets.add(banquet.getAsJsonObject());
            }
        }
        return banquets;
    }

    private static int rows(RefreshAndInitListView list) {
        // The list's adapter is a HeaderViewListAdapter; its wrapped adapter counts only data
        // rows, not the header or footer.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static List<String> shownTexts(RefreshAndInitListView list, int id) {
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated fresh with no recycled view, so rows scrolled out of sight are
            // read too.
            View row = adapter.getView(i, null, (ViewGroup) list);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
