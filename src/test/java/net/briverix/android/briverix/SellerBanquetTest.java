/*
 * Drives a seller's banquet management screen, opened inside MainActivity, against the test
 * backend seeded for seller user 1. The screen has three tabs (sold, drafts and unpublished), each
 * a child fragment with its own list. The helpers switch the pager to a tab, wait for its list to
 * answer and build each row fresh to read its title, date or status. Tests act through row
 * buttons, confirmation dialogs, the day-picker popup and the draft editor. They then check both
 * the rows and the seller status or days kept in BackendServer's store.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Banquent.BanquentMenu;
import com.briverix.android.briverix.model.Banquent.Banquents;
import com.briverix.android.briverix.network.Router;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.view.calendar.DayPickerView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SellerBanquetTest {

    /**
     * User ID signed in for every test; the constants below are the pager indices of the three
     * tabs.
     */
    private static final int SELLER = 1;
    private static final int SOLD = 0;
    private static final int DRAFTS = 1;
    private static final int UNPUBLISHED = 2;

    private Application mApp;
    /**
     * The controller is kept so tests can pause and resume MainActivity around screens they open
     * from it.
     */
    private ActivityController<MainActivity> mMain;
    private SellerBanquetFragment mFragment;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // Resetting the store gives each test the seeded banquets, whatever an earlier test
        // deleted or changed.
        BackendServer.reset();
        mApp = RuntimeEnvironment.getApplication();
        SignIn.signIn(mApp, SELLER);
        mFragment = openSellerBanquets();
    }

    @Test
    public void eachTabListsTheSellersBanquetsOfItsStatus() throws Exception {
        // The sold and unpublished tabs must match, in order, the titles of the first 20 banquets
        // the server lists for each status.
        assertEquals(titles("/feast/v5/seller/feasts/sold?count=20"), shownTitles(SOLD));
        assertEquals(titles("/feast/v5/seller/feasts/unreleased?count=20"), shownTitles(UNPUBLISHED));

        List<String> drafts = shownTitles(DRAFTS);
        // Drafts are checked against literal titles in their shown order.
        assertEquals("[未命名的宴席, 周末小龙虾（草稿）]", drafts.toString());
        String date = text(row(DRAFTS, 1), R.id.seller_banquet_history_item_date);
        // The row shows the draft's start and end as HH:mm with two spaces before the tilde, so
        // only the end of the date text is compared.
        assertTrue(date, date.endsWith(hourOf(1101, "startTime") + "  ~ " + hourOf(1101, "endTime")));
    }

    @Test
    public void withdrawingMovesTheBanquetToUnpublishedAndAnAuditCanBeCancelled() throws Exception {
        int position = shownTitles(SOLD).indexOf(title(1035));
        // On a sold row the right button withdraws the banquet, after a confirmation dialog.
        row(SOLD, position).findViewById(R.id.right_btn).performClick();
        confirm();
        // Withdrawing must switch the pager to the unpublished tab and move the row there from
        // sold.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return pager().getCurrentItem() == UNPUBLISHED
                        && shownTitles(UNPUBLISHED).contains(title(1035))
                        && !shownTitles(SOLD).contains(title(1035));
            }
        });
        assertEquals("notSelling", status(1035));
        assertFalse(shownTitles(SOLD).contains(title(1035)));

        position = shownTitles(UNPUBLISHED).indexOf(title(1036));
        // On this unpublished row the left button cancels the audit without a confirmation dialog.
        row(UNPUBLISHED, position).findViewById(R.id.left_btn).performClick();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The row's position is looked up anew on every poll, since the list may be
                // rebuilt between polls.
                int at = shownTitles(UNPUBLISHED).indexOf(title(1036));
                return text(row(UNPUBLISHED, at), R.id.seller_banquet_status_finished).equals("已取消审核");
            }
        });
        assertEquals("auditCanceled", status(1036));
    }

    @Test
    public void deletingADraftOrAnUnpublishedBanquetRemovesItFromTheServer() throws Exception {
        final String draft = title(1101);
        // On a draft row the left button deletes the draft after confirmation; the server marks
        // the banquet deleted rather than dropping it.
        row(DRAFTS, shownTitles(DRAFTS).indexOf(draft)).findViewById(R.id.left_btn).performClick();
        confirm();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !shownTitles(DRAFTS).contains(draft);
            }
        });
        assertEquals("deleted", status(1101));
        // Deleting the last draft empties the list, and the list view lets its rows go.
        row(DRAFTS, 0).findViewById(R.id.left_btn).performClick();
        confirm();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownTitles(DRAFTS).isEmpty();
            }
        });
        ListView drafts = list(DRAFTS);
        // Once the data is empty, the ListView's own item count must agree with its adapter's, so
        // it holds no stale rows.
        assertEquals(drafts.getAdapter().getCount(), drafts.getCount());

        final String refused = title(1103);
        // On an unpublished row the right button deletes it, as the left button does on a draft.
        row(UNPUBLISHED, shownTitles(UNPUBLISHED).indexOf(refused)).findViewById(R.id.right_btn).performClick();
        confirm();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !shownTitles(UNPUBLISHED).contains(refused);
            }
        });
        assertEquals("deleted", status(1103));
    }

    @Test
    public void aDayWithAPaidOrderStaysWhenAnExclusiveBanquetsDaysAreEdited() throws Exception {
        // The banquet is on the list's second page.
        list(SOLD).findViewById(R.id.refresh_list_footer_content).performClick();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownTitles(SOLD).contains(title(1002));
            }
        });
        // On a sold row the left button starts the exclusive banquet editor rather than
        // withdrawing.
        row(SOLD, shownTitles(SOLD).indexOf(title(1002))).findViewById(R.id.left_btn).performClick();
        EditExclusiveBanquetPropertiesActivity editor = Robolectric.buildActivity(EditExclusiveBanquetPropertiesActivity.class,
                shadowOf(mMain.get()).getNextStartedActivity()).setup().get();
        DayPickerView picker = (DayPickerView) editor.findViewById(R.id.pickerView);
        // The seeded days: the first has a paid order (408), the others none.
        List<String> days = days(1002);
        // The day after the third seeded day is added as a new open day.
        LocalDate added = LocalDate.parse(days.get(2)).plusDays(1);

        dayCell(picker, LocalDate.parse(days.get(0))).performClick();
        // Tapping the day with a paid order opens no popup, so that day cannot be closed.
        assertNull(shadowOf(mApp).getLatestPopupWindow());
        // Closing the third day and opening the next one should leave the first two days plus the
        // new one.
        answerDay(picker, LocalDate.parse(days.get(2)), R.id.popup_window_close);
        answerDay(picker, added, R.id.popup_window_open);
        // The menu item sends the edited days to the server.
        shadowOf(editor).clickMenuItem(R.id.menu_edit_banquet_property);

        final List<String> expected = Arrays.asList(days.get(0), days.get(1), added.toString());
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(days(1002));
            }
        });
        JsonObject booked = BackendServer.store().banquet(1002).getAsJsonObject("detail").getAsJsonArray("skus")
                .get(0).getAsJsonObject();
        // The first day is still the same sku, with its ID and its single order kept.
        assertEquals(10020, booked.get("ID").getAsInt());
        assertEquals(1, booked.get("orderCount").getAsInt());
    }

    @Test
    public void aFinishedDraftIsSubmittedForReviewAndShowsAsAuditing() throws Exception {
        mFragment.getView().findViewById(R.id.create_adventure_banquet).performClick();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                // Creating the draft goes through the server, so the test waits for the editor's
                // start rather than reading it at once.
                return shadowOf(mMain.get()).peekNextStartedActivity() != null;
            }
        });
        Intent start = shadowOf(mMain.get()).getNextStartedActivity();
        assertEquals(EditBanquetActivity.class.getName(), start.getComponent().getClassName());
        // MainActivity is paused while the editor is in front, as it would be on a device, and is
        // resumed after submitting so the seller list can react.
        mMain.pause();
        EditBanquetActivity edit = Robolectric.buildActivity(EditBanquetActivity.class, start).setup().get();
        // A fresh draft does not offer submission for review.
        assertFalse(submitShown(edit));

        // The steps' editors save the draft and hand it back complete.
        final Banquent draft = (Banquent) start.getSerializableExtra("banquet");
        fill(draft);
        final boolean[] saved = new boolean[1];
        // Saves the completed draft through the app's own module, bypassing the step editors;
        // saved is a one-element array so the callback can set it.
        Router.getBanquentModule().updateAdventureDraft(draft, new OneParameterExpression<Banquents>() {
            @Override
            public void action(Banquents banquents) {
                saved[0] = true;
            }
        }, null);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return saved[0];
            }
        });
        ListView steps = (ListView) edit.findViewById(R.id.edit_banquet_item_list);
        // Tapping the first step starts its editor; the test answers for it with RESULT_OK and the
        // filled draft, which makes submission available.
        steps.performItemClick(steps.getChildAt(0), 0, 0);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("edit_banquet", draft));
        assertTrue(submitShown(edit));

        shadowOf(edit).clickMenuItem(R.id.menu_submit_audit);
        final EditBanquetActivity submitting = edit;
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return submitting.isFinishing();
            }
        });
        // The draft's identifier comes from the intent the fragment started, so it names the same
        // banquet on the server.
        assertEquals("auditing", status(draft.getIdentifier()));
        mMain.resume();
        // Back on the seller screen, the pager has moved to the unpublished tab.
        assertEquals(UNPUBLISHED, pager().getCurrentItem());
        Wait.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                int at = shownTitles(UNPUBLISHED).indexOf("周末家宴");
                // The submitted draft must show under unpublished with the under-review label and
                // be gone from drafts.
                return at >= 0 && text(row(UNPUBLISHED, at), R.id.seller_banquet_status_finished).equals("审核中");
            }
        });
        assertFalse(shownTitles(DRAFTS).contains("周末家宴"));
    }

    @Test
    public void leavingBeforeANewDraftComesBackOpensNothing() throws Exception {
        // Counts the stored banquets so the wait below can see the new draft arrive.
        final int banquets = BackendServer.store().objects("banquets").size();
        mFragment.getView().findViewById(R.id.create_adventure_banquet).performClick();
        // The seller moves on before the server has answered.
        mMain.get().getSupportFragmentManager().beginTransaction().remove(mFragment).commitNow();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return BackendServer.store().objects("banquets").size() > banquets;
            }
        });
        // After the server has created the draft, the main looper runs for about a second of wall
        // time, so a late callback would have had its chance to start an activity.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNull(shadowOf(mMain.get()).getNextStartedActivity());
    }

    private static boolean submitShown(EditBanquetActivity edit) {
        // Menu visibility may change in posted work, so the looper is idled before the item is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) edit.findViewById(R.id.edit_banquet_toolbar);
        return toolbar.getMenu().findItem(R.id.menu_submit_audit).isVisible();
    }

    private static void fill(Banquent draft) {
        draft.setTitle("周末家宴");
        draft.setDesc("家常小菜");
        ArrayList<BanquentMenu> menu = new ArrayList<BanquentMenu>();
        menu.add(new BanquentMenu(1, "冷菜", new ArrayList<String>(Arrays.asList("熏鱼"))));
        draft.setMenus(menu);
        draft.addImageUrls(new ArrayList<String>(Arrays.asList("/images/feast-1101-1.png")),
                new ArrayList<String>(Arrays.asList("")));
        draft.setOriginalPrice(168);
        draft.setLowerLimit(4);
        draft.setUpperLimit(10);
        // The draft starts 24 hours from now and ends three hours later, so its time lies in the
        // future.
        long tomorrow = System.currentTimeMillis() + 24L * 3600 * 1000;
        draft.setTime(new Date(tomorrow));
        draft.setEndTime(new Date(tomorrow + 3L * 3600 * 1000));
    }

    private SellerBanquetFragment openSellerBanquets() throws Exception {
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = mMain.get();
        // Waiting until MainActivity has put its own fragment in main_content means that fragment
        // cannot overtake the replacement below.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentById(R.id.main_content) != null;
            }
        });
        SellerBanquetFragment fragment = SellerBanquetFragment.getInstance();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment).commitNow();
        return fragment;
    }

    private ViewPager pager() {
        return (ViewPager) mFragment.getView().findViewById(R.id.seller_banquet_view_pager);
    }

    /**
     * Shows the tab and waits until its list has answered.
     */
    private ListView list(int tab) throws Exception {
        // The pager is set and the looper idled so that the tab's child fragment exists with a
        // view.
        pager().setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment child : mFragment.getChildFragmentManager().getFragments()) {
            // Child fragments are matched by their position argument; those without a view yet are
            // skipped.
            if (child.getArguments().getInt("position") == tab && child.getView() != null) {
                final ListView list = (ListView) child.getView().findViewById(R.id.banquet_active_list);
                final View empty = child.getView().findViewById(R.id.fragment_seller_banquent_null_ll);
                Wait.until(new Callable<Boolean>() {
                    public Boolean call() {
                        // A tab has answered when it has a row or shows its empty view; without
                        // the second case, an empty tab could not be waited on.
                        return rows(list).getCount() > 0 || empty.getVisibility() == View.VISIBLE;
                    }
                });
                return list;
            }
        }
        throw new AssertionError("tab " + tab + " is not shown");
    }

    private static ListAdapter rows(ListView list) {
        // Unwraps the HeaderViewListAdapter so positions and counts cover data rows only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private View row(int tab, int position) throws Exception {
        ListView list = list(tab);
        // Each call re-shows the tab and waits for it, then inflates the row fresh, so it can be
        // used while another tab is current.
        return rows(list).getView(position, null, list);
    }

    private List<String> shownTitles(int tab) throws Exception {
        ListView list = list(tab);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            titles.add(text(rows(list).getView(i, null, list), R.id.seller_banquet_history_item_title));
        }
        return titles;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the latest alert dialog confirms, then the looper is idled so its
        // effects on the main thread run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the day in the calendar and answers its popup: open or close, then confirm.
     */
    private void answerDay(DayPickerView picker, LocalDate date, int openOrClose) {
        dayCell(picker, date).performClick();
        View popup = shadowOf(mApp).getLatestPopupWindow().getContentView();
        popup.findViewById(openOrClose).performClick();
        popup.findViewById(R.id.confirm).performClick();
    }

    /**
     * The calendar's cell of that day, its month scrolled into view.
     */
    private static TextView dayCell(DayPickerView picker, LocalDate date) {
        LocalDate today = LocalDate.now();
        // The adapter position is the month offset from the current month: a date in January of
        // next year, seen in November, gives 12 + 1 - 11 = 2.
        int position = (date.getYear() - today.getYear()) * 12 + date.getMonthValue() - today.getMonthValue();
        picker.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup month = (ViewGroup) picker.findViewHolderForAdapterPosition(position).itemView;
        // Child 0 of the month view is skipped; later children are scanned as week rows of day
        // cells.
        for (int week = 1; week < month.getChildCount(); week++) {
            ViewGroup row = (ViewGroup) month.getChildAt(week);
            for (int i = 0; i < row.getChildCount(); i++) {
                TextView cell = (TextView) row.getChildAt(i);
                if (cell.getVisibility() == View.VISIBLE
                        && cell.getText().toString().split("\n")[0].equals(String.valueOf(date.getDayOfMonth()))) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no cell for " + date);
    }

    /**
     * The dates of the banquet's days on the server, in its order.
     */
    private static List<String> days(int banquetId) {
        List<String> days = new ArrayList<String>();
        // Each sku of the stored banquet is one day, read in the store's order.
        for (JsonElement sku : BackendServer.store().banquet(banquetId).getAsJsonObject("detail").getAsJsonArray("skus")) {
            days.add(sku.getAsJsonObject().get("date").getAsString());
        }
        return days;
    }

    private static String title(int banquetId) {
        return BackendServer.store().banquet(banquetId).get("title").getAsString();
    }

    private static String hourOf(int banquetId, String key) throws Exception {
        String time = BackendServer.store().banquet(banquetId).getAsJsonObject("detail").get(key).getAsString();
        // The stored time is ISO 8601 with an offset; it is formatted as HH:mm in the default time
        // zone, as the row should show it.
        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(time);
        return new SimpleDateFormat("HH:mm").format(date);
    }

    private static String status(int banquetId) {
        return BackendServer.store().banquet(banquetId).get("sellerStatus").getAsString();
    }

    private static List<String> titles(String path) throws Exception {
        // Fetches the listing as the seller and keeps the titles as TestBackend extracts them.
        return TestBackend.titles(TestBackend.get(path, SELLER));
    }
}
