/*
 * Robolectric test that completing a profile saves the chosen gender and introduction on the test
 * backend. The signed-in user's full record is loaded through Router and passed to the profile
 * screen. The test fills in the form, saves, waits for the screen to finish, and then reads the
 * stored profile.
 */
package net.briverix.android.briverix;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.briverix.android.briverix.model.user.User;
import com.briverix.android.briverix.network.Router;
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

@RunWith(RobolectricTestRunner.class)
public class ConsummateProfileTest {

    private Application mApp;

    @Before
    public void setUp() {
        TestBackend.start();
        // Resets the store so the profile starts from its seeded values.
        BackendServer.reset();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void savesGenderAndIntroductionOnTheServer() throws Exception {
        SignIn.signIn(mApp, 4);
        // User info loads after sign-in, so it is awaited before being read.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return Router.getInstance().getUserInfo().isPresent();
            }
        });
        User user = Router.getInstance().getUserInfo().get().getUser();
        Intent intent = new Intent(mApp, ConsummateProfileActivity.class);
        // The screen is given the full user loaded from the backend, which also supplies the name
        // shown in the title.
        intent.putExtra("full_user", user);
        final ConsummateProfileActivity activity =
                Robolectric.buildActivity(ConsummateProfileActivity.class, intent).setup().get();
        assertEquals("陈默，完善一下你的资料吧",
                ((TextView) activity.findViewById(R.id.consummate_profile_title_text)).getText().toString());

        activity.findViewById(R.id.consummate_profile_female_btn).performClick();
        ((EditText) activity.findViewById(R.id.consummate_profile_self_intro_editor)).setText("爱吃本帮菜");
        // The counter shows the introduction's length out of 500; the text typed is five
        // characters, giving 5/500.
        assertEquals("5/500",
                ((TextView) activity.findViewById(R.id.consummate_self_intro_text_watcher)).getText().toString());
        activity.findViewById(R.id.consummate_profile_save_button).performClick();
        // Saving is asynchronous, and the screen finishing marks that the save call has returned.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        JsonObject profile = BackendServer.store().user(4).getAsJsonObject("profile");
        assertEquals("female", profile.get("gender").getAsString());
        assertEquals("爱吃本帮菜", profile.get("selfIntroduction").getAsString());
        // Career is not edited on this screen, so it must keep its stored value after the save.
        assertEquals("工程师", profile.get("career").getAsString());
    }
}
