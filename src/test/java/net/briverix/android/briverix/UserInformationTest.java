/*
 * Signs in account 5, taps an attendee avatar that carries user 1 and builds
 * UserInformationActivityNew from the intent this starts. Once the page's list title fills in, the
 * test compares the shown hosting and comment counts with the backend's home endpoint. It then
 * taps follow and waits for the button to read "unfollow" before checking that the backend store
 * records the follow.
 */
package net.briverix.android.briverix;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briverix.android.briverix.model.user.TinyUser;
import com.briverix.listener.AttendeeAvatarListener;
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

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInformationTest {

    private Application mApp;

    @Before
    public void setUp() {
        TestBackend.start();
        BackendServer.reset();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void showsAHostsPageAndFollowsThem() throws Exception {
        SignIn.signIn(mApp, 5);
        // The listener reads the user from the clicked view's tag, so a bare View carrying a
        // TinyUser for user 1 stands in for the avatar.
        View avatar = new View(mApp);
        avatar.setTag(new TinyUser("王师傅", "/images/avatar-1.png", 1));
        new AttendeeAvatarListener(mApp).onClick(avatar);
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        final UserInformationActivityNew activity =
                Robolectric.buildActivity(UserInformationActivityNew.class, intent).setup().get();

        final TextView hosted = (TextView) activity.findViewById(R.id.host_banquet_tv);
        final TextView listTitle = (TextView) activity.findViewById(R.id.user_info_banquet_title_tv);
        // The list title is filled only once the page has loaded, so the counts are read after
        // this wait.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return listTitle.getText().length() > 0;
            }
        });
        // Expected values come from the same endpoint the page uses, so the checks hold for
        // whatever data the reset store seeds.
        JsonObject seller = home(1).getAsJsonObject("seller");
        assertEquals(seller.get("hostCount").getAsString(), hosted.getText().toString());
        assertEquals(seller.getAsJsonObject("comment").get("count").getAsString(),
                ((TextView) activity.findViewById(R.id.host_comment_tv)).getText().toString());
        assertEquals("王师傅", ((TextView) activity.findViewById(R.id.user_nickname_tv)).getText().toString());

        final TextView follow = (TextView) activity.findViewById(R.id.add_attention_btn);
        assertEquals(activity.getString(R.string.add_focus), follow.getText().toString());
        // The tap goes to the follow container, not to the label inside it.
        activity.findViewById(R.id.add_attention_content).performClick();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return follow.getText().toString().equals(activity.getString(R.string.unfollow));
            }
        });
        // Checked against the store directly, so the assertion covers the server side and not just
        // the label.
        assertTrue(BackendServer.store().follows(5, 1));
    }

    private static JsonObject home(int userId) throws Exception {
        // The endpoint's response wraps the user's page data in an "item" object.
        return TestBackend.get("/account/v5/user/" + userId + "/home").getAsJsonObject("item");
    }
}
