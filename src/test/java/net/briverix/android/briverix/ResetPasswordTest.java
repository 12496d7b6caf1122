package net.briverix.android.briverix;

import android.app.Activity;
import android.app.Application;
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

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    private Application mApp;
    private ResetPasswordActivity mActivity;

    @Before
    public void setUp() {
        TestBackend.start();
        BackendServer.reset();
        mApp = RuntimeEnvironment.getApplication();
        SignIn.signIn(mApp, 3);
        Intent intent = new Intent(mApp, ResetPasswordActivity.class);
        intent.putExtra("verify_code", "246810");
        mActivity = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
    }

    @Test
    public void savesTheNewPasswordOnTheServer() throws Exception {
        ((EditText) mActivity.findViewById(R.id.reset_password_et)).setText("secret7");
        ((EditText) mActivity.findViewById(R.id.reset_password_confirm_et)).setText("secret7");
        mActivity.findViewById(R.id.reset_password_save_btn).performClick();

        long end = System.currentTimeMillis() + 10000;
        while (!mActivity.isFinishing()) {
            if (System.currentTimeMillis() > end) {
                fail("the password was not saved in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        assertEquals(MD5.crypt("secret7"), BackendServer.store().user(3).get("password").getAsString());
    }

    @Test
    public void deletingOneCharacterKeepsSaveEnabled() {
        EditText password = (EditText) mActivity.findViewById(R.id.reset_password_et);
        password.setText("secret7");
        ((EditText) mActivity.findViewById(R.id.reset_password_confirm_et)).setText("secret7");
        password.getText().delete(6, 7);
        assertTrue(((Button) mActivity.findViewById(R.id.reset_password_save_btn)).isEnabled());
    }
}
