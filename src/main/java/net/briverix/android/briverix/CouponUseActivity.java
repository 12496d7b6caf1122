/*
 * Lets the user pick a coupon for an order by hosting a CouponsFragment in choose mode, built from
 * the coupon list, the selected id, the condition and the feast and solution ids given in the
 * intent. A toolbar menu item opens a dialog that exchanges a typed code for a new coupon and then
 * asks the fragment to refresh its usable list. The "not use" button returns result code 1 so the
 * caller can drop its coupon. The fragment shows or hides that button through the listener
 * callbacks.
 */
package net.briverix.android.briverix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.user.CouponForTheme;
import com.briverix.android.briverix.model.user.Coupons;
import com.briverix.android.briverix.network.Router;

@ContentView(R.layout.activity_coupon_use)
public class CouponUseActivity extends BaseActivity implements View.OnClickListener,CouponsFragment.OnCouponListener {

    @ViewInject(R.id.unused_coupon_layout)
    private View mBtnView;

    private CouponsFragment mCouponsFragment;

    private FragmentManager mFragmentManager;

    @ViewInject(R.id.unused_coupon)
    private Button mNotUseCoupon;

    @ViewInject(R.id.toolbar)
    private Toolbar mToolbar;

    private Coupons mCoupons;

    /**
     * These values come from the intent, with 0 used for any missing extra, and are passed
     * unchanged to the fragment.
     */
    private Integer mCouponID;

    private Integer mCondition;

    private int mFeastId;

    private int mSolutionId;

    /**
     * Set to true once an exchange in this screen returns a coupon.
     */
    private boolean exchangeSuccess = false;

    /**
     * If there is no intent, the fragment is still created, with a null coupon list and zero ids.
     */
    @Override
    protected void registerViews() {

        if (mIntent != null) {
            mCoupons = (Coupons) mIntent.getSerializableExtra("coupons");
            mCouponID = mIntent.getIntExtra("selected_coupon_id", 0);
            mCondition = mIntent.getIntExtra("condition", 0);
            mFeastId = mIntent.getIntExtra("feast_id", 0);
            mSolutionId = mIntent.getIntExtra("solution_id", 0);
        }


        setSupportActionBar(mToolbar);

        getSupportActionBar().setTitle(getString(R.string.choose_coupon));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mNotUseCoupon.setOnClickListener(this);


        mCouponsFragment = CouponsFragment.newInstance(CouponsFragment.CHOOSE_COUPON, mCouponID, mCoupons, mCondition, mFeastId, mSolutionId);
        mCouponsFragment.setListener(this);

        mFragmentManager = getSupportFragmentManager();
        // replace clears whatever the container already holds, so a repeated call leaves one
        // fragment.
        mFragmentManager.beginTransaction()
                .replace(R.id.coupons_list, mCouponsFragment)
                .commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.exchange_coupon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the exchange item is handled here; every item, including that one, is still passed
        // on to super.
        if (item.getItemId() == R.id.main_menu_exchange) {
            createExchangeDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }

    /**
     * Builds the exchange dialog from a custom layout and wires its button to the account module.
     */
    private void createExchangeDialog() {
        final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.coupon_dialog, null);
        final EditText couponCode = (EditText) dialogView.findViewById(R.id.coupon_code);
        Button exchange = (Button) dialogView.findViewById(R.id.coupon_exchange);
        final InputMethodManager inputMethodManager = (InputMethodManager) couponCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        final AlertDialog dialog = new AlertDialog.Builder(CouponUseActivity.this).setView(dialogView).create();
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        dialog.show();

        final Handler handler = new Handler();
        // The keyboard request is posted 200 ms after show(), so the field's window exists when
        // the request is made.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                inputMethodManager.showSoftInput(couponCode, 0);
            }
        }, 200);

        exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String exchangeCode = couponCode.getText().toString();
                // An empty code only shows a toast and makes no network call.
                if (TextUtils.isEmpty(exchangeCode)) {
                    Toast.makeText(mContext, R.string.exchange_null_coupon, Toast.LENGTH_SHORT).show();
                } else {
                    createDialog();
                    Router.getAccountModule().exchangeCoupon(exchangeCode, new OneParameterExpression<CouponForTheme>() {
                        @Override
                        public void action(CouponForTheme couponForTheme) {

                            finalizeDialog();

                            // A null coupon counts as a finished call with no coupon, so the
                            // dialog still closes, but nothing is broadcast or refreshed and no
                            // toast is shown.
                            if (couponForTheme != null) {
                                Intent intent = new Intent();
                                intent.setAction("android.briverix.ACTION_EXCHANGE_COUPON_SUCCESS");
                                sendBroadcast(intent);
                                exchangeSuccess = true;
                                mCouponsFragment.refreshUsableCoupon();
                                Toast.makeText(mContext, R.string.exchange_success, Toast.LENGTH_SHORT).show();
                            }
                            inputMethodManager.hideSoftInputFromWindow(couponCode.getWindowToken(), 0);
                            // The dialog is dismissed 200 ms after the keyboard hide request
                            // rather than at the same moment.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            }, 200);

                        }
                    }, new OneParameterExpression<String>() {
                        @Override
                        public void action(String errorType) {
                            // On an error only the loading dialog closes, so the exchange dialog
                            // stays open for another try.
                            finalizeDialog();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.unused_coupon: {
                //剔除上次使用的优惠券
                Intent intent = new Intent();
                // Result code 1 equals RESULT_FIRST_USER, which lets the caller tell "use no
                // coupon" apart from RESULT_OK.
                setResult(1, intent);
                finish();
            }
        }

    }

    /**
     * Called by the fragment to show the "not use" button layout.
     */
    @Override
    public void showBtn() {
        mBtnView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBtn() {
        // GONE removes the layout from measurement, so the list can take its space.
        mBtnView.setVisibility(View.GONE);
    }
}
