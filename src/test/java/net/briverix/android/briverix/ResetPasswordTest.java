/*
 * Resets the signed-in user's password using a code the backend texted during verification, and
 * checks what reaches the server store. setUp walks the verification screen with the code the
 * backend recorded, then passes the code that screen returns into the reset screen. The tests then
 * save a matching pair, send a code with one digit changed, leave via up, and delete a character
 * from one field.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.briverix.android.util.MD5;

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

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    private Application mApp;
    private ResetPasswordActivity mActivity;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // The store is reset so user 3 starts with no saved password, which the up test relies on.
        BackendServer.reset();
        mApp = RuntimeEnvironment.getApplication();
        SignIn.signIn(mApp, 3);
        // The code comes as MainActivity asks for it: the verification screen texts it.
        Intent verify = new Intent(mApp, AuthenticationActivity.class);
        verify.putExtra("phone_number", "13800000003");
        AuthenticationActivity authentication =
                Robolectric.buildActivity(AuthenticationActivity.class, verify).setup().get();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return TestBackend.sentCode("13800000003") != null;
            }
        });
        ((EditText) authentication.findViewById(R.id.authentication_code))
                .setText(TestBackend.sentCode("13800000003"));
        authentication.findViewById(R.id.authentication_confirm).performClick();
        Intent intent = new Intent(mApp, ResetPasswordActivity.class);
        // The reset screen gets the code returned in the verification screen's result, not the one
        // read from the backend.
        intent.putExtra("verify_code", shadowOf(authentication).getResultIntent().getStringExtra("ver_code"));
        mActivity = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
    }

    @Test
    public void savesTheNewPasswordWithTheTextedCodeOnly() throws Exception {
        ((EditText) mActivity.findViewById(R.id.reset_password_et)).setText("secret7");
        ((EditText) mActivity.findViewById(R.id.reset_password_confirm_et)).setText("secret7");
        mActivity.findViewById(R.id.reset_password_save_btn).performClick();

        // Polls for up to ten seconds. Each pass advances the main looper by 50 ms and sleeps 10
        // ms so the server's answer has real time to arrive.
        long end = System.currentTimeMillis() + 10000;
        while (!mActivity.isFinishing()) {
            if (System.currentTimeMillis() > end) {
                fail("the password was not saved in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        // The server keeps the MD5.crypt of the new password, not the password itself.
        assertEquals(MD5.crypt("secret7"), BackendServer.store().user(3).get("password").getAsString());

        String code = TestBackend.sentCode("13800000003");
        Intent intent = new Intent(mApp, ResetPasswordActivity.class);
        // Changes only the first digit, between 0 and 1: a code 482913 becomes 082913, and 082913
        // becomes 182913.
        intent.putExtra("verify_code", (code.charAt(0) == '0' ? "1" : "0") + code.substring(1));
        ResetPasswordActivity wrong = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        ((EditText) wrong.findViewById(R.id.reset_password_et)).setText("other88");
        ((EditText) wrong.findViewById(R.id.reset_password_confirm_et)).setText("other88");
        wrong.findViewById(R.id.reset_password_save_btn).performClick();
        // The latest dialog is taken to be the progress shown while the save request runs; its
        // closing marks the answer.
        final Dialog progress = ShadowDialog.getLatestDialog();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        assertFalse(wrong.isFinishing());
        // The rejected code leaves the earlier password in place and the screen open.
        assertEquals(MD5.crypt("secret7"), BackendServer.store().user(3).get("password").getAsString());
    }

    @Test
    public void upLeavesWithoutSaving() throws Exception {
        ((EditText) mActivity.findViewById(R.id.reset_password_et)).setText("secret7");
        ((EditText) mActivity.findViewById(R.id.reset_password_confirm_et)).setText("secret7");
        // Tapping up finishes the screen at once.
        shadowOf(mActivity).clickMenuItem(android.R.id.home);
        assertTrue(mActivity.isFinishing());
        // Waits two seconds by the clock so that any save request sent on leaving would have
        // reached the server before the store is checked.
        final long end = System.currentTimeMillis() + 2000;
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        assertFalse(BackendServer.store().user(3).has("password"));
    }

    @Test
    public void deletingOneCharacterKeepsSaveEnabled() {
        EditText password = (EditText) mActivity.findViewById(R.id.reset_password_et);
        password.setText("secret7");
        ((EditText) mActivity.findViewById(R.id.reset_password_confirm_et)).setText("secret7");
        // Deleting index 6 removes the last character, leaving secret in one field and secret7 in
        // the other; the save button is expected to stay enabled.
        password.getText().delete(6, 7);
        assertTrue(((Button) mActivity.findViewById(R.id.reset_password_save_btn)).isEnabled());
    }
}
