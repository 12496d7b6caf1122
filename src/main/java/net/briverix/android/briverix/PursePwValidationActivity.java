/*
 * Lets the user enter, set or reset a six-digit wallet password, then carries out the step that
 * needed it. On start it reads "use_state" from the intent and asks the native Api whether a
 * password already exists. It then shows either entry mode, where typing the sixth digit submits
 * at once, or set mode, where the save button leads through AuthenticationActivity to a create or
 * update call. Both paths end in networkStep. In the withdrawal state that sends the withdrawal
 * request and opens WithdrawalResultActivity. In the order state it hands the password back to the
 * caller. mSetPassword and isForgetPassword keep their values across the authentication round
 * trip, so onActivityResult knows which call to make.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.android.util.functional.LambdaExpression;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.user.User;
import com.briverix.android.briverix.network.Router;
import com.briverix.controller.PreferenceManager;
import com.briverix.utils.AlertDialogUtil;
import com.briverix.view.PasswordInputView;

import net.briverix.amber.Api;

@ContentView(R.layout.activity_purse_password_validation)
public class PursePwValidationActivity extends BaseActivity
        implements View.OnClickListener, TextWatcher {

    /**
     * Accepted values of the "use_state" extra. Any other value leaves networkStep without an
     * action.
     */
    public final static int STATE_WITHDRAWAL = 16;
    public final static int STATE_ORDER = 17;
    /**
     * Request code for AuthenticationActivity, matched again in onActivityResult.
     */
    public final static int AUTHENTICATION = 25;

    @ViewInject(R.id.toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.validation_introductions)
    private TextView mValidationIntro;
    @ViewInject(R.id.purse_password)
    private PasswordInputView mEditPursePw;
    @ViewInject(R.id.forget_password)
    private TextView mForgetPw;
    @ViewInject(R.id.save_purse_password)
    private Button mSavePwBtn;

    //界面初始化判断状态
    private boolean isSetPassword = false;
    //忘记密码判断
    private boolean isForgetPassword = false;
    //用于判断页面通过何种方式进入
    private int mState = 0;
    //提现申请 - 银行请求参数
    private int mBankId = 0;
    /**
     * Filled only in the withdrawal state, from "bank_id" and "withdraw_amount". Both stay 0 when
     * the extras are missing.
     */
    private float mWithdrawAmount = 0f;

    /**
     * Kept while AuthenticationActivity runs, so the typed password and the returned code are
     * still here when onActivityResult builds the create or update request.
     */
    private String mPhoneNum;
    private String mSetPassword;
    private String mVerCode;

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // With no intent, mState stays 0 and the layout mode is never chosen, so the views keep
        // their XML defaults.
        if (mIntent != null) {
            mState = mIntent.getIntExtra("use_state", 0);
            initObtainedData();
        }
        mEditPursePw.addTextChangedListener(this);
        mForgetPw.setOnClickListener(this);
        mSavePwBtn.setOnClickListener(this);
    }

    /**
     * Entry mode applies only when a password exists and the user has not tapped "forget". Entry
     * mode hides the save button because afterTextChanged submits on its own. Every other
     * combination shows set mode with the save button.
     */
    private void initLayoutContent() {
        if (isSetPassword && !isForgetPassword) {
            getSupportActionBar().setTitle(R.string.purse_password);
            mValidationIntro.setText(R.string.purse_password_introdutions2);
            mForgetPw.setVisibility(View.VISIBLE);
            mSavePwBtn.setVisibility(View.GONE);
        } else {
            getSupportActionBar().setTitle(R.string.setting_purse_password);
            mValidationIntro.setText(R.string.purse_password_introdutions1);
            mForgetPw.setVisibility(View.GONE);
            mSavePwBtn.setVisibility(View.VISIBLE);
        }
    }

    private void initObtainedData() {
        // A missing or zero use_state closes the screen, because there is no step to finish.
        if (mState == 0) {
            finish();
        }
        switch (mState) {
            case STATE_WITHDRAWAL :
                mBankId = mIntent.getIntExtra("bank_id", 0);
                mWithdrawAmount = mIntent.getFloatExtra("withdraw_amount", 0f);
                break;
            default:
                break;
        }
        // This method also runs again after "forget" is tapped. With isForgetPassword set, the
        // layout then switches to set mode even though a password exists.
        checkPayPasswordState();
    }

    /**
     * The withdrawal state sends a request and waits for callbacks. The order state returns the
     * password under "pay_password" with RESULT_OK and finishes. Other states do nothing.
     */
    private void networkStep(String password) {
        switch (mState) {
            case STATE_WITHDRAWAL:
                createDialog(getString(R.string.authenticating));
                Router.getAccountModule().
                        purseWithdrawal(
                                mWithdrawAmount,
                                mBankId,
                                password,
                                new LambdaExpression() {
                                    @Override
                                    public void action() {
                                        // The bank is saved as the selected one only when the
                                        // withdrawal succeeds.
                                        PreferenceManager.getInstance(mContext).saveSelectedBankId(mBankId);
                                        Intent intent = new Intent(mContext, WithdrawalResultActivity.class);
                                        intent.putExtra("apply_withdraw_status", 50);
                                        startActivity(intent);
                                        finalizeDialog();
                                    }
                                },
                                new OneParameterExpression<String>() {
                                    @Override
                                    public void action(String s) {
                                        // This is a substring test, so any error text that
                                        // contains "500" opens the result screen with status 51,
                                        // while status 50 marks success. Any other message, for
                                        // example a wrong password, shows the retry dialog and
                                        // keeps this screen open.
                                        if (s.contains("500")) {
                                            Intent intent = new Intent(mContext, WithdrawalResultActivity.class);
                                            intent.putExtra("apply_withdraw_status", 51);
                                            startActivity(intent);
                                        } else {
                                            createErrorHint();
                                        }
                                        // The progress dialog closes on both branches.
                                        finalizeDialog();
                                    }
                                });
                break;
            case STATE_ORDER:
                Intent orderIntent = new Intent();
                orderIntent.putExtra("pay_password", password);
                setResult(Activity.RESULT_OK, orderIntent);
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String password = s.toString();
        // Fires on each edit that leaves exactly six characters in entry mode. Example: after
        // typing 12345, the digit 6 submits "123456". Deleting one digit and typing it again
        // submits again. Set mode never submits from here.
        if ((isSetPassword && !isForgetPassword) && password.length() == 6) {
            networkStep(password);
            hideSoftInput();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_password:
                // The flag must be set before initObtainedData runs, so that the recomputed layout
                // switches to set mode. Clearing the field also triggers afterTextChanged, but the
                // empty text does not submit.
                isForgetPassword = true;
                mEditPursePw.setText("");
                initObtainedData();
                break;
            case R.id.save_purse_password:
                // The check uses the raw length, while the stored value is trimmed.
                // onActivityResult checks the length of the trimmed value again.
                if (mEditPursePw.getText().length() == 6) {
                    mSetPassword = mEditPursePw.getText().toString().trim();

                    // With no logged-in user info, the tap does nothing and shows no message.
                    if (Router.getInstance().getUserInfo().isPresent()) {
                        User user = Router.getInstance().getUserInfo().get().getUser();
                        mPhoneNum = user.getProfileMobile();
                        if (TextUtils.isEmpty(mPhoneNum)) {
                            Toast.makeText(mContext, R.string.set_contact_num, Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(mContext, AuthenticationActivity.class);
                            intent.putExtra("phone_number", mPhoneNum);
                            // The verification code comes back through onActivityResult under
                            // AUTHENTICATION.
                            startActivityForResult(intent, AUTHENTICATION);
                        }
                    }
                } else {
                    Toast.makeText(mContext, R.string.set_purse_password_hint, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Uses the shared AlertDialogUtil instance. Confirm empties the field so the six digits can be
     * typed again, and the empty text does not submit. Cancel has no action of its own.
     */
    private void createErrorHint() {
        final AlertDialogUtil alertDialogUtil = AlertDialogUtil.getInstance();
        alertDialogUtil.createNoticeDialog(this, getString(R.string.alert), getString(R.string.err_password_hint));
        alertDialogUtil.setButtonText(getString(R.string.confirm), getString(R.string.cancel));
        alertDialogUtil.setOnClickListener(new AlertDialogUtil.OnClickListener() {
            @Override
            public void CancelOnClick() {

            }

            @Override
            public void ConfirmOnClick() {
                mEditPursePw.getText().clear();
                alertDialogUtil.dismissDialog();
            }
        });
        alertDialogUtil.showDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The password is created or updated only when authentication returned RESULT_OK, the
        // saved password still has six characters and a "ver_code" came back.
        if (requestCode == AUTHENTICATION) {
            if (resultCode == Activity.RESULT_OK) {
                mVerCode = data.getStringExtra("ver_code");
                if (mSetPassword != null && mSetPassword.length() == 6 && mVerCode != null) {
                    // The forget flow updates the existing password. A first-time setup creates
                    // one.
                    if (isForgetPassword) {
                        updatePayPassword(mSetPassword, mVerCode);
                    } else {
                        createPayPassword(mSetPassword, mVerCode);
                    }
                }
            }
        }
    }

    /**
     * On success the new password goes straight to networkStep, so the withdrawal or order
     * continues without retyping, under its own progress dialog. On failure the progress dialog
     * closes and the server's message is shown.
     */
    private void createPayPassword(final String password, String code) {
        createDialog();
        Router.getAccountModule().
                createPursePassword(
                        password,
                        code,
                        new LambdaExpression() {
                            @Override
                            public void action() {
                                finalizeDialog();
                                networkStep(password);
                            }
                        },
                        new OneParameterExpression<String>() {
                            @Override
                            public void action(String s) {
                                finalizeDialog();
                                Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
                            }
                        });
    }

    /**
     * Works like createPayPassword but calls updatePursePassword, and is reached only from the
     * forget flow. On success the withdrawal or order continues with the new password.
     */
    private void updatePayPassword(final String password, String code) {
        createDialog();
        Router.getAccountModule().
                updatePursePassword(
                        password,
                        code,
                        new LambdaExpression() {
                            @Override
                            public void action() {
                                finalizeDialog();
                                networkStep(password);
                            }
                        },
                        new OneParameterExpression<String>() {
                            @Override
                            public void action(String s) {
                                finalizeDialog();
                                Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
                            }
                        });
    }

    /**
     * Reads the password flag synchronously from the native balance module, then picks the layout
     * from it.
     */
    private void checkPayPasswordState() {
        Api mApi = mContext.getNativeApi();
        isSetPassword = mApi.moduleBalance().hasPassword();
        initLayoutContent();
    }

    /**
     * Uses the password field's window token, so the keyboard closes for the window that holds the
     * field.
     */
    private void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) mEditPursePw.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mEditPursePw.getWindowToken(), 0);
    }
}
