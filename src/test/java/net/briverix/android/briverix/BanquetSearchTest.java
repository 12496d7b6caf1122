/*
 * Robolectric tests of banquet search against the local test backend, with a guest signed in and
 * Shanghai saved as the selected city. The first test checks the default list, a keyword with
 * matches and one without. The second opens search from a chat and checks that a tapped banquet
 * comes back as a card. The third checks that a failed reload leaves no old rows. Expected results
 * are built from the same backend endpoints the app calls, and the screen is compared with them.
 * Private helpers drive the keyword screen and read rows out of the list's wrapped adapter.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.Constants;
import com.briverix.android.briverix.model.Cities;
import com.briverix.android.briverix.network.Router;
import com.briverix.utils.CacheUtils;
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
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BanquetSearchTest {

    /**
     * City ID used both for the saved selected city and as cityID in the expected default query,
     * so both sides look at the same city.
     */
    private static final int SHANGHAI = 45055;

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // The backend must be running before sign-in and the city lookup, since both go through
        // it.
        TestBackend.start();
        mApp = RuntimeEnvironment.getApplication();
        SignIn.signIn(mApp, 3);
        // The city is stored as its JSON text, the same form the third test parses back into a
        // Cities.City.
        CacheUtils.saveSelectedCity(TestBackend.city(SHANGHAI).toString(), mApp);
    }

    @Test
    public void aKeywordListsItsMatchesAndSaysHowMany() throws Exception {
        final BanquetSearchActivity search = Robolectric.buildActivity(BanquetSearchActivity.class).setup().get();
        final RefreshAndInitListView list = (RefreshAndInitListView) search.findViewById(R.id.banquet_search_list_view);
        // Takes the second timeRange entry (index 1) of the search conditions, whose value array
        // holds the dates the expected default query filters on.
        JsonObject range = TestBackend.get("/feast/v5/search/conditions?count=10").getAsJsonObject("item")
                .getAsJsonArray("timeRange").get(1).getAsJsonObject();
        // Each date is appended below as its own timeRange parameter, for example
        // timeRange=a&timeRange=b for a two-date range.
        StringBuilder query = new StringBuilder("/feast/v5/feasts?count=20&categoryID=0&cityID=" + SHANGHAI);
        for (JsonElement date : range.getAsJsonArray("value")) {
            query.append("&timeRange=").append(date.getAsString());
        }
        List<String> cityTitles = TestBackend.titles(TestBackend.get(query.toString()));
        // A non-empty expectation keeps the later equality from passing on two empty lists.
        assertTrue(cityTitles.size() > 0);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) > 0;
            }
        });
        // The order must match too, since lists are compared element by element.
        assertEquals(cityTitles, shownTitles(list));

        List<String> matches = new ArrayList<String>();
        // Filters up to 200 banquets by substring, keeping the backend's order, which the shown
        // list must reproduce.
        for (String title : TestBackend.titles(TestBackend.get("/feast/v5/feasts?count=200"))) {
            if (title.contains("弄堂")) {
                matches.add(title);
            }
        }
        assertTrue(matches.size() > 0);
        searchFor(search, "弄堂");
        final int count = matches.size();
        // Waits for the exact match count rather than any rows, because rows from the default list
        // are already present and would end a "> 0" wait at once.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == count;
            }
        });
        assertEquals(matches, shownTitles(list));
        // The toast must carry the same count, for example a count of 3 gives the prefix, 3, then
        // the suffix.
        assertEquals("找到" + count + "个宴会", ShadowToast.getTextOfLatestToast());

        // This keyword is expected to match nothing, so the empty layout should appear and the
        // list should empty.
        searchFor(search, "满汉全席");
        final View empty = search.findViewById(R.id.search_result_empty_layout);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, rows(list));
        assertEquals("没有找到相关的宴会", ((TextView) search.findViewById(R.id.banquet_search_notice_tv)).getText().toString());
    }

    @Test
    public void fromAChatAPickedBanquetGoesBackAsItsCard() throws Exception {
        Intent intent = new Intent(mApp, BanquetSearchActivity.class);
        // Opens search in chat mode, where tapping a row ends the screen with a result instead of
        // opening the detail.
        intent.putExtra("search_chat", true);
        final BanquetSearchActivity search = Robolectric.buildActivity(BanquetSearchActivity.class, intent).setup().get();
        final RefreshAndInitListView list = (RefreshAndInitListView) search.findViewById(R.id.banquet_search_list_view);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) > 0;
            }
        });
        String title = shownTitles(list).get(0);

        // Position 1 is taken as the first wrapped row, past a header at 0, because the card's
        // title is compared with the first shown title.
        list.performItemClick(null, 1, 1);

        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        HashMap<?, ?> card = (HashMap<?, ?>) shadowOf(search).getResultIntent().getSerializableExtra("banquet_info");
        assertEquals(title, card.get(Constants.BanquetLinkTitle));
        // Finds the backend banquet with the tapped title and checks that the card's link field
        // holds its ID; if no title matches, nothing is asserted here.
        for (JsonElement banquet : TestBackend.get("/feast/v5/feasts?count=200").getAsJsonArray("items")) {
            if (banquet.getAsJsonObject().get("title").getAsString().equals(title)) {
                assertEquals(banquet.getAsJsonObject().get("ID").getAsString(), card.get(Constants.BanquetLinkUrl));
            }
        }
    }

    @Test
    public void aRefreshThatFailsLeavesNoOldRowsToTap() throws Exception {
        Cities.City shanghai = new Gson().fromJson(TestBackend.city(SHANGHAI).toString(), Cities.City.class);
        // Hosts the results fragment directly, with no search screen, so the fragment's own reload
        // can be tested alone.
        FragmentContainerActivity host = Robolectric.buildActivity(FragmentContainerActivity.class,
                new Intent(mApp, FragmentContainerActivity.class)).setup().get();
        SearchResultFragment results = SearchResultFragment.getInstance(shanghai, null, null, false);
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_layout, results).commitNow();
        // Waits until the first load has filled rows, so the later empty check proves the old rows
        // were removed.
        final RefreshAndInitListView list = (RefreshAndInitListView) results.getView().findViewById(R.id.query_banquet_list_view);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) > 0;
            }
        });

        // Binding port 0 gets a free port, and closing the socket leaves nothing listening, so
        // requests to it fail to connect.
        ServerSocket socket = new ServerSocket(0);
        int deadPort = socket.getLocalPort();
        socket.close();
        System.setProperty("briverix.api", "http://127.0.0.1:" + deadPort);
        // Router is initialised again after the property changes; the test relies on this to send
        // the next request to the closed port.
        Router.init(mApp);
        results.setKeyword("弄堂");
        final View progress = results.getView().findViewById(R.id.query_progressbar);
        // The progress bar going away marks the end of the failed request; only then is the row
        // count checked.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return progress.getVisibility() == View.GONE;
            }
        });
        assertEquals(0, rows(list));
    }

    /**
     * Taps the search box, types the keyword on the keyword screen and hands its answer back.
     */
    private void searchFor(BanquetSearchActivity search, String keyword) {
        // Clicks each toolbar child whose class is exactly TextView and has a listener, which
        // skips subclasses such as EditText and Button.
        Toolbar toolbar = (Toolbar) search.findViewById(R.id.banquet_search_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child.getClass() == TextView.class && child.hasOnClickListeners()) {
                child.performClick();
            }
        }
        // The click is expected to have started the keyword screen for a result; its intent is
        // reused both to build that screen and to route the result back.
        Intent started = shadowOf(search).getNextStartedActivityForResult().intent;
        BanquetSearchKeywordActivity keywords = Robolectric.buildActivity(BanquetSearchKeywordActivity.class, started).setup().get();
        ((EditText) keywords.findViewById(R.id.keyword_input)).setText(keyword);
        keywords.findViewById(R.id.keyword_search_btn).performClick();
        // The search button must finish the keyword screen, otherwise there is no result to hand
        // back.
        assertTrue(keywords.isFinishing());
        shadowOf(search).receiveResult(started, shadowOf(keywords).getResultCode(), shadowOf(keywords).getResultIntent());
    }

    private static int rows(RefreshAndInitListView list) {
        // Counts only the wrapped adapter's items, so header and footer views are not counted as
        // rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static List<String> shownTitles(RefreshAndInitListView list) {
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds a fresh view for each item by passing no view to reuse, and reads its title
            // text.
            View row = adapter.getView(i, null, (ViewGroup) list);
            titles.add(((TextView) row.findViewById(R.id.search_item_title_tv)).getText().toString());
        }
        return titles;
    }
}
