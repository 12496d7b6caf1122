/*
 * Robolectric tests of the banquet screens against a test backend. Before every test, setUp starts
 * the backend, resets its data and signs in as GUEST. Detail screens are opened with a banquet
 * that carries only its ID, and openDetail waits until the server's title shows, so later checks
 * see loaded data. Expected values are fetched from the same backend through serverBanquet and
 * isCollected rather than written in. Comment screens are built directly from JSON parsed with
 * mGson. Each click is followed by reading the next started intent, which is taken off the
 * shadow's queue, so clicks and reads must stay paired in order.
 */
package net.briverix.android.briverix;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Banquent.Review;
import com.briverix.android.briverix.model.Banquent.SellerComment;
import com.briverix.utils.BanquetReceiver;
import com.briverix.utils.SocialShare;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

import net.briverix.server.BackendServer;
import net.briverix.server.SignIn;
import net.briverix.server.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BanquetDetailTest {

    /**
     * The user ID the tests sign in as, also used to query that user's collections.
     */
    private static final int GUEST = 3;
    /**
     * Banquet JSON embedded in the review fixtures; its start time fits mGson's date pattern.
     */
    private static final String FEAST = "{\"title\":\"家宴\",\"startTime\":\"2025-05-01T18:00:00+08:00\"}";

    private Application mApp;
    /**
     * XXX parses a zone offset written with a colon, as the fixtures use.
     */
    private Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").create();

    @Before
    public void setUp() {
        TestBackend.start();
        BackendServer.reset();
        mApp = RuntimeEnvironment.getApplication();
        SignIn.signIn(mApp, GUEST);
    }

    @Test
    public void aRowOpensTheBanquetItsDescriptionAndAComment() throws Exception {
        final BanquetDetailActivity detail = openDetail(1021, -1);
        JsonObject banquet = serverBanquet(1021);
        // The introduction view must pass on the server's description unchanged in "desc".
        assertEquals(banquet.getAsJsonObject("detail").get("description").getAsString(),
                startedBy(detail, R.id.banquet_detail_introduction).getStringExtra("desc"));

        Intent describe = new Intent(mApp, BanquetDetailDescribeActivity.class);
        describe.putExtra("title", banquet.get("title").getAsString());
        describe.putExtra("desc", banquet.getAsJsonObject("detail").get("description").getAsString());
        // The describe screen is built with the same extras rather than from the started intent,
        // so it is checked on its own.
        BanquetDetailDescribeActivity describeActivity = Robolectric.buildActivity(BanquetDetailDescribeActivity.class, describe).setup().get();
        RecyclerView content = (RecyclerView) describeActivity.findViewById(R.id.content_banquet_describe);
        // The description is expected in the RecyclerView's second child.
        assertEquals(banquet.getAsJsonObject("detail").get("description").getAsString(),
                ((TextView) content.getChildAt(1)).getText().toString());

        detail.findViewById(R.id.banquet_detail_host_avatar).performClick();
        Intent host = shadowOf(mApp).getNextStartedActivity();
        assertEquals(UserInformationActivityNew.class.getName(), host.getComponent().getClassName());
        // attendee_id must be the userID from the banquet's master object.
        assertEquals(banquet.getAsJsonObject("master").get("userID").getAsInt(), host.getIntExtra("attendee_id", 0));

        ((ViewGroup) detail.findViewById(R.id.banquet_detail_images)).getChildAt(0).performClick();
        // Image paths from the server are relative, and the gallery must receive them prefixed
        // with the briverix.api system property.
        assertEquals(System.getProperty("briverix.api") + banquet.getAsJsonObject("detail").getAsJsonArray("images")
                        .get(0).getAsJsonObject().get("url").getAsString(),
                ((ArrayList<?>) shadowOf(mApp).getNextStartedActivity().getSerializableExtra("cloud_images")).get(0));

        final ListView comments = (ListView) detail.findViewById(R.id.banquet_detail_comments);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return comments.getAdapter().getCount() == 2;
            }
        });
        int withImages = 0;
        // Finds the first review that has images; this relies on the backend data giving at least
        // one of the two reviews some images.
        while (((Review) comments.getAdapter().getItem(withImages)).getImageUrls().isEmpty()) {
            withImages++;
        }
        comments.performItemClick(null, withImages, withImages);
        Intent opened = shadowOf(detail).getNextStartedActivity();
        // The review travels as a Serializable extra, and the comment detail screen is built from
        // that very intent.
        Review review = (Review) opened.getSerializableExtra("review_detail");
        BanquetCommentDetailActivity commentDetail = Robolectric.buildActivity(BanquetCommentDetailActivity.class, opened).setup().get();
        assertEquals(review.getContent(), ((TextView) commentDetail.findViewById(R.id.banquet_comment_item_comment)).getText().toString());
        assertEquals(2, ((GridView) commentDetail.findViewById(R.id.banquet_comment_images)).getAdapter().getCount());
    }

    @Test
    public void theFavouriteToggleIsStoredAndReachesTheListThatOpenedIt() throws Exception {
        ArrayList<Banquent> list = new ArrayList<Banquent>();
        // Two list entries with bare IDs; the receiver should change only the entry at the
        // position the detail was opened with.
        list.add(mGson.fromJson("{\"ID\":1001}", Banquent.class));
        list.add(mGson.fromJson("{\"ID\":1002}", Banquent.class));
        mApp.registerReceiver(new BanquetReceiver(list), BanquetReceiver.getIntentFilter());

        // Position 1 is the index of banquet 1002 in the list.
        BanquetDetailActivity detail = openDetail(1002, 1);
        detail.findViewById(R.id.banquet_detail_favorite).performClick();
        // Waits on the server's collection rather than the UI, so the favourite request is known
        // to be done.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return isCollected(GUEST, 1002);
            }
        });
        // Runs the main looper's queued work so the broadcast reaches BanquetReceiver before the
        // list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.get(1).getIsFavorited());
        assertEquals(1, list.get(1).getFavoriteCount());
        assertEquals("已收藏 1", ((TextView) detail.findViewById(R.id.banquet_detail_favorite)).getText().toString());
        // The other entry stays untouched, which shows the update is matched to one banquet.
        assertFalse(list.get(0).getIsFavorited());
    }

    @Test
    public void shareOffersTheInstalledChannelsAndHandsOverTheBanquet() throws Exception {
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Installing this package name makes its share channel count as installed.
        shadowOf(mApp.getPackageManager()).installPackage(weixin);
        BanquetDetailActivity detail = openDetail(1021, -1);

        detail.findViewById(R.id.banquet_detail_share).performClick();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(mApp).getLatestPopupWindow() != null;
            }
        });
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        GridView channels = (GridView) popup.getContentView().findViewById(R.id.gv_share_dialog);
        // Six channels are listed; position 1 is enabled as installed, while position 3 is not.
        assertEquals(6, channels.getAdapter().getCount());
        assertTrue(channels.getAdapter().isEnabled(1));
        assertFalse(channels.getAdapter().isEnabled(3));

        channels.performItemClick(null, 1, 1);
        SocializeEntity shared = SocialShare.getInstance(detail, null).getController().getEntity();
        assertEquals(SHARE_MEDIA.WEIXIN, shared.getPlatform());
        // The shared entity is read back through SocialShare.getInstance after the click on
        // position 1.
        assertEquals(serverBanquet(1021).get("title").getAsString(), shared.getTitle());
        assertEquals("http://mobile.banquet-app.example/feast/1021", shared.getTargetUrl());
        // The target link is the banquet's mobile page for this ID, and the share text is
        // feastShareText from the initialization response.
        assertEquals(TestBackend.get("/feast/v5/initialization").getAsJsonObject("item").get("feastShareText").getAsString(),
                shared.getShareContent());
    }

    @Test
    public void hostCommentsBelowTheirSummaryOpenTheRightReview() {
        // Two reviews under a summary holding a count and a score; each review embeds FEAST.
        SellerComment comment = mGson.fromJson("{\"count\":2,\"score\":4.5,\"comments\":["
                + "{\"ID\":1,\"content\":\"一\",\"score\":4,\"user\":{\"ID\":3},\"feast\":" + FEAST + "},"
                + "{\"ID\":2,\"content\":\"二\",\"score\":5,\"user\":{\"ID\":4},\"feast\":" + FEAST + "}]}", SellerComment.class);
        Intent intent = new Intent(mApp, BanquetCommentActivity.class);
        intent.putExtra("banquet_comment", comment);
        BanquetCommentActivity activity = Robolectric.buildActivity(BanquetCommentActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.banquet_comment_list);

        // The list has one row ahead of the reviews, so position p shows review p-1: position 2
        // holds the second review.
        assertSame(comment.getReviewList().get(1), list.getItemAtPosition(2));
        list.performItemClick(null, 2, 2);
        Review opened = (Review) shadowOf(activity).getNextStartedActivity().getSerializableExtra("review_detail");
        // The click must open the review shown at that row, not the review at index 2.
        assertEquals("二", opened.getContent());
    }

    @Test
    public void aReviewWhoseBanquetIsMissingShowsWithoutIt() {
        // The JSON has no feast field, so Gson leaves the review's banquet unset.
        Review review = mGson.fromJson("{\"ID\":9,\"content\":\"好吃\",\"score\":5,\"user\":{\"ID\":3,\"nickname\":\"小李\"}}", Review.class);
        Intent intent = new Intent(mApp, BanquetCommentDetailActivity.class);
        intent.putExtra("review_detail", review);
        BanquetCommentDetailActivity activity = Robolectric.buildActivity(BanquetCommentDetailActivity.class, intent).setup().get();
        assertEquals("好吃", ((TextView) activity.findViewById(R.id.banquet_comment_item_comment)).getText().toString());
        // The issue line must be empty when the review has no banquet.
        assertEquals("", ((TextView) activity.findViewById(R.id.banquet_comment_item_issue)).getText().toString());

        ArrayList<Review> reviews = new ArrayList<Review>();
        reviews.add(review);
        ListView list = new ListView(activity);
        // CommentAdapter fills the same issue view for its rows, so it is checked too.
        list.setAdapter(new com.briverix.adapter.CommentAdapter(reviews, activity, 1080));
        TextView issue = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.banquet_comment_item_issue);
        assertEquals("", issue.getText().toString());
    }

    @Test
    public void aLongReviewStaysWhereTheUserScrollsIt() {
        StringBuilder content = new StringBuilder("好吃");
        for (int i = 0; i < 60; i++) {
            // The Java escape puts a backslash-n into the JSON, which Gson turns into a newline,
            // giving 61 lines of text.
            content.append("\\n好吃");
        }
        Review review = mGson.fromJson("{\"ID\":9,\"content\":\"" + content + "\",\"score\":5,\"user\":{\"ID\":3,\"nickname\":\"小李\"}}", Review.class);
        Intent intent = new Intent(mApp, BanquetCommentDetailActivity.class);
        intent.putExtra("review_detail", review);
        BanquetCommentDetailActivity activity = Robolectric.buildActivity(BanquetCommentDetailActivity.class, intent).setup().get();
        ScrollView scroll = (ScrollView) activity.findViewById(R.id.comment_detail_scrollview);
        shadowOf(Looper.getMainLooper()).idle();
        // After layout the review starts at the top.
        assertEquals(0, scroll.getScrollY());

        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The scroll is framed by a down and an up event, as a user's drag would be.
        scroll.scrollTo(0, 200);
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Forces another layout pass, which must keep the 200 offset rather than reset it.
        scroll.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, scroll.getScrollY());
    }

    private BanquetDetailActivity openDetail(final int banquetId, int position) throws Exception {
        Intent intent = new Intent(mApp, BanquetDetailActivity.class);
        // Only the ID is given; the rest has to come from the server, which the title check below
        // waits for.
        intent.putExtra("banquet", mGson.fromJson("{\"ID\":" + banquetId + "}", Banquent.class));
        intent.putExtra("position", position);
        intent.putExtra("sendAnalysis", true);
        final BanquetDetailActivity detail = Robolectric.buildActivity(BanquetDetailActivity.class, intent).setup().get();
        final String title = serverBanquet(banquetId).get("title").getAsString();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                // A title matching the server's marks the detail load as done.
                return title.equals(((TextView) detail.findViewById(R.id.banquet_detail_title)).getText().toString());
            }
        });
        return detail;
    }

    private static Intent startedBy(BanquetDetailActivity detail, int viewId) {
        detail.findViewById(viewId).performClick();
        // Reads from the detail's own shadow, so only activities started by that activity count.
        return shadowOf(detail).getNextStartedActivity();
    }

    private static JsonObject serverBanquet(int id) throws Exception {
        // Returns the banquet as the backend serves it, under "item".
        return TestBackend.get("/feast/v5/feast/" + id).getAsJsonObject("item");
    }

    private static boolean isCollected(int userId, int banquetId) throws Exception {
        // The query runs as userId, so it sees that user's collections; only the first 100 are
        // scanned.
        for (JsonElement banquet : TestBackend.get("/account/v5/collections?count=100", userId).getAsJsonArray("items")) {
            if (banquet.getAsJsonObject().get("ID").getAsInt() == banquetId) {
                return true;
            }
        }
        return false;
    }
}
