/*
 * Exercises the purse screen end to end against the test backend. It shows the signed-in user's
 * balance and totals, opens the income detail, and walks a withdrawal through the amount and
 * password screens until the server balance drops. Each screen is built by hand from the intent
 * its predecessor started, and checks that depend on the server wait until the view shows the
 * expected value. A second test only checks that a PasswordInputView built in code can lay out and
 * draw.
 */
package net.briverix.android.briverix;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.view.PasswordInputView;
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurseTest {

    private Application mApp;

    @Before
    public void setUp() {
        // The backend is reset before each test so balances start from the same seeded values, and
        // user 3 is then signed in on the app side.
        TestBackend.start();
        BackendServer.reset();
        mApp = RuntimeEnvironment.getApplication();
        SignIn.signIn(mApp, 3);
    }

    @Test
    public void showsThePurseAndWithdrawsWithThePursePassword() throws Exception {
        FragmentContainerActivity host = Robolectric.buildActivity(FragmentContainerActivity.class,
                new Intent(mApp, FragmentContainerActivity.class)).setup().get();
        // commitNow attaches the fragment at once, so its views can be found on the next line.
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container_layout, PurseFragment.newInstance()).commitNow();
        final TextView balance = (TextView) host.findViewById(R.id.purse_balance);
        waitForText(balance, "520.0");
        assertEquals("320.0", text(host, R.id.purse_income));
        assertEquals("180.0", text(host, R.id.purse_consume));

        host.findViewById(R.id.income_content).performClick();
        Intent detailIntent = shadowOf(host).getNextStartedActivity();
        PurseDetailActivity detail = Robolectric.buildActivity(PurseDetailActivity.class,
                detailIntent).setup().get();
        final ListView entries = (ListView) detail.findViewById(R.id.purse_detail_list);
        // The adapter may still be null while the answer is pending, so it is checked before its
        // count is read.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return entries.getAdapter() != null && entries.getAdapter().getCount() == 2;
            }
        });
        TextView first = (TextView) entries.getAdapter().getView(0, null, entries).findViewById(R.id.item_title);
        assertEquals("宴席退款", first.getText().toString());
        // A screen resumed twice and left while the server holds its answers: neither of its
        // observations fills its list once they come, as they have when a later screen's has.
        PurseDetailActivity left;
        // Holding the lock keeps the server from answering while this screen runs its whole
        // lifecycle, so every answer to it arrives after it is destroyed.
        synchronized (BackendServer.LOCK) {
            left = Robolectric.buildActivity(PurseDetailActivity.class, detailIntent)
                    .setup().pause().resume().pause().stop().destroy().get();
        }
        final ListView later = (ListView) Robolectric.buildActivity(PurseDetailActivity.class, detailIntent)
                .setup().get().findViewById(R.id.purse_detail_list);
        // The later screen is built after the lock is released. Once its adapter appears, the
        // server has had its turn, and that is when the left screen's list is checked.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return later.getAdapter() != null;
            }
        });
        assertNull(((ListView) left.findViewById(R.id.purse_detail_list)).getAdapter());

        host.findViewById(R.id.withdraw_btn).performClick();
        final WithdrawalAmountActivity amount = Robolectric.buildActivity(WithdrawalAmountActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The amount screen loads the bank card on its own; the test waits until that text names
        // the expected bank before typing.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return text(amount, R.id.withdrawal_bank_card).contains("招商银行");
            }
        });
        ((EditText) amount.findViewById(R.id.withdrawal_amount)).setText(".");
        amount.findViewById(R.id.withdrawal_next).performClick();
        // A lone dot is not a number, so a toast names the error and no next screen is started.
        assertEquals(amount.getString(R.string.withdrawal_amount_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(amount).peekNextStartedActivity());
        ((EditText) amount.findViewById(R.id.withdrawal_amount)).setText("120");
        amount.findViewById(R.id.withdrawal_next).performClick();
        final PursePwValidationActivity password = Robolectric.buildActivity(PursePwValidationActivity.class,
                shadowOf(amount).getNextStartedActivity()).setup().get();
        ((EditText) password.findViewById(R.id.purse_password)).setText("135790");
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(password).peekNextStartedActivity() != null;
            }
        });
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
        Intent result = shadowOf(password).getNextStartedActivity();
        assertEquals(50, result.getIntExtra("apply_withdraw_status", 0));
        // 520 less the 120 withdrawn leaves 400 on the server; the delta tolerates float rounding.
        assertEquals(400f, serverPurse(3).get("balance").getAsFloat(), 0.001f);

        // After the result screen is set up, the purse fragment still on the host is expected to
        // show the new balance.
        Robolectric.buildActivity(WithdrawalResultActivity.class, result).setup();
        waitForText(balance, "400.0");
        assertEquals("220.0", text(host, R.id.purse_withdraw));
    }

    @Test
    public void aPasswordViewMadeInCodeDrawsTheTypedDigits() {
        PasswordInputView view = new PasswordInputView(mApp);
        view.setText("1");
        view.layout(0, 0, 600, 100);
        view.draw(new Canvas(Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888)));
    }

    private static JsonObject serverPurse(int userId) throws Exception {
        return TestBackend.get("/account/v5/purse", userId).getAsJsonObject("item");
    }

    /**
     * Views are looked up on the activity passed in, so this works for the host and the amount
     * screen alike.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForText(final TextView view, final String text) throws Exception {
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }
}
