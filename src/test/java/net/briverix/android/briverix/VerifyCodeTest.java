/*
 * The first test sets a purse password, and a texted code must confirm it: a wrong code leaves the
 * stored purse without a password, and the right code stores it and closes the screen. The second
 * test replaces the phone of a tailor order with one verified by code and checks that the created
 * order stores the verified number. TestBackend.sentCode gives the code sent to each phone number,
 * so the tests can type it or a one-digit variant made by wrong(). enterCode does the verification
 * round trip, from the screen started for a result back to its result.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.briverix.android.briverix.network.Router;
import com.briverix.view.calendar.CalendarSelectedDateInfo;

import net.briverix.server.BackendServer;
import net.briverix.server.SignIn;
import net.briverix.server.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerifyCodeTest {

    private Application mApp;

    @Before
    public void setUp() {
        TestBackend.start();
        BackendServer.reset();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void setsThePursePasswordWithTheTextedCodeOnly() throws Exception {
        SignIn.signIn(mApp, 4);
        // The purse screen is opened only once Router holds the signed-in user's info, which the
        // sign-in fills in asynchronously.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return Router.getInstance().getUserInfo().isPresent();
            }
        });
        Intent intent = new Intent(mApp, PursePwValidationActivity.class);
        intent.putExtra("use_state", PursePwValidationActivity.STATE_ORDER);
        final PursePwValidationActivity purse =
                Robolectric.buildActivity(PursePwValidationActivity.class, intent).setup().get();
        ((EditText) purse.findViewById(R.id.purse_password)).setText("246810");

        // Saving starts the verification screen for a result; enterCode finishes that round with a
        // wrong code.
        purse.findViewById(R.id.save_purse_password).performClick();
        enterCode(purse, true);
        // The latest dialog is the purse screen's progress dialog, and the wait for it to close
        // marks the end of the save request.
        final Dialog progress = ShadowDialog.getLatestDialog();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        // After the wrong code, the stored purse still has no password field.
        assertFalse(BackendServer.store().user(4).getAsJsonObject("purse").has("password"));

        // Second round with the right code: the screen finishes once the password is saved.
        purse.findViewById(R.id.save_purse_password).performClick();
        enterCode(purse, false);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return purse.isFinishing();
            }
        });
        assertEquals("246810", BackendServer.store().user(4).getAsJsonObject("purse").get("password").getAsString());
    }

    @Test
    public void theTailorOrderCarriesTheVerifiedPhone() throws Exception {
        SignIn.signIn(mApp, 3);
        Intent intent = new Intent(mApp, TailorStepActivity.class);
        ArrayList<CalendarSelectedDateInfo> dates = new ArrayList<CalendarSelectedDateInfo>();
        dates.add(new CalendarSelectedDateInfo(2027, 0, 15, 0, false));
        Bundle bundle = new Bundle();
        bundle.putSerializable("dates", dates);
        intent.putExtras(bundle);
        intent.putExtra("contact_phone_num", "13800000003");
        intent.putExtra("diningType", "晚餐");
        intent.putExtra("quantity", 4);
        intent.putExtra("expectedPriceLower", 100);
        intent.putExtra("expectedPriceUpper", 200);
        // An empty list is passed, so the extra is present but selects nothing.
        intent.putIntegerArrayListExtra("cbdIDs", new ArrayList<Integer>());
        TailorStepActivity step = Robolectric.buildActivity(TailorStepActivity.class, intent).setup().get();

        step.findViewById(R.id.tailor_choose_phone).performClick();
        Intent started = shadowOf(step).getNextStartedActivity();
        final VerifyPhoneNumActivity verify =
                Robolectric.buildActivity(VerifyPhoneNumActivity.class, started).setup().get();
        ((EditText) verify.findViewById(R.id.phone_verify_phone)).setText("13912345678");
        // The wait below lasts until the backend has recorded a code for this number.
        verify.findViewById(R.id.send_code_verify_phone).performClick();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return TestBackend.sentCode("13912345678") != null;
            }
        });
        EditText code = (EditText) verify.findViewById(R.id.code_verify_phone);
        // The wrong code must bring the expiry toast and leave the verification screen open.
        code.setText(wrong(TestBackend.sentCode("13912345678")));
        verify.findViewById(R.id.confirm_verify_phone).performClick();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(verify.isFinishing());
        code.setText(TestBackend.sentCode("13912345678"));
        verify.findViewById(R.id.confirm_verify_phone).performClick();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return verify.isFinishing();
            }
        });

        // Hands the verification screen's result back to the tailor step as the answer to the
        // request that started it.
        shadowOf(step).receiveResult(started, Activity.RESULT_OK, shadowOf(verify).getResultIntent());
        step.findViewById(R.id.meal_btn).performClick();
        // Ordering asks for confirmation; the positive button sends the order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final ShadowActivity stepShadow = shadowOf(step);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return stepShadow.peekNextStartedActivity() != null;
            }
        });
        // The started screen carries the new order id. The stored order's mobile must be the
        // verified number, not the contact_phone_num extra.
        int orderId = stepShadow.getNextStartedActivity().getIntExtra("orderID", -1);
        assertEquals("13912345678",
                BackendServer.store().find("tailorOrders", orderId).get("mobile").getAsString());
    }

    /**
     * Opens the verification screen the purse screen started, waits for the code it has the
     * server text, enters it (or a wrong one) and hands its result back.
     */
    private static void enterCode(PursePwValidationActivity purse, boolean wrong) throws Exception {
        // Takes the intent the purse screen started for a result, which is needed to address the
        // result back to it.
        ShadowActivity.IntentForResult started = shadowOf(purse).getNextStartedActivityForResult();
        // Clears old toasts, so a "sent" toast from an earlier round can't satisfy the wait below.
        ShadowToast.reset();
        AuthenticationActivity authentication =
                Robolectric.buildActivity(AuthenticationActivity.class, started.intent).setup().get();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return "验证码已发送".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The phone number passed in the intent is the key under which the backend recorded the
        // code.
        String code = TestBackend.sentCode(started.intent.getStringExtra("phone_number"));
        ((EditText) authentication.findViewById(R.id.authentication_code)).setText(wrong ? wrong(code) : code);
        authentication.findViewById(R.id.authentication_confirm).performClick();
        // RESULT_OK is handed back after both a wrong and a right code; the first test shows the
        // wrong code still leaves no password stored.
        shadowOf(purse).receiveResult(started.intent, Activity.RESULT_OK,
                shadowOf(authentication).getResultIntent());
    }

    private static String wrong(String code) {
        // Changes only the first digit, so the result differs from the code and keeps its length.
        // For example, "482913" becomes "082913" and "012345" becomes "112345". An empty code
        // throws.
        return (code.charAt(0) == '0' ? "1" : "0") + code.substring(1);
    }
}
