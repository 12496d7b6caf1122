/*
 * Two buttons drive the screen. One asks the account module to send a code to the trimmed number.
 * The other submits the number and code to verifyMobile and, on success, updates the cached
 * profile and returns the result to the caller. Both check their fields first and show a hint
 * instead of calling the server when a field is empty. Server failures from either call go to the
 * same toast through showFailure.
 */
package net.briverix.android.briverix;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.briverix.android.briverix.network.Router;
import com.briverix.android.util.functional.LambdaExpression;
import com.briverix.android.util.functional.OneParameterExpression;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Takes the contact phone number, shown filled with "phone_number", has the server text a code
 * to it and verifies that code; the server then holds the number as the user's mobile. Returns
 * it as "verified_phone_num" with its "country_code".
 */
@ContentView(R.layout.activity_verify_phone_num)
public class VerifyPhoneNumActivity extends BaseActivity {

    @ViewInject(R.id.toolbar_verify_phone)
    private Toolbar mToolbar;
    @ViewInject(R.id.country_code_verify_phone)
    private EditText mCountryCodeEdit;
    @ViewInject(R.id.phone_verify_phone)
    private EditText mPhoneEdit;
    @ViewInject(R.id.confirm_verify_phone)
    private Button mConfirmBtn;
    @ViewInject(R.id.send_code_verify_phone)
    private Button mSendCodeBtn;
    @ViewInject(R.id.code_verify_phone)
    private EditText mCodeEdit;

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.verify_phone_title);
        // This only pre-fills the field; the user may edit the number before either request, and
        // each click reads the field afresh.
        mPhoneEdit.setText(mIntent.getStringExtra("phone_number"));
        mSendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(mContext, R.string.verify_phone_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The country code field is passed neither here nor to verifyMobile; the server
                // gets the trimmed number alone.
                Router.getAccountModule().sendVerifyCode(phone, new LambdaExpression() {
                    @Override
                    public void action() {
                        Toast.makeText(mContext, R.string.ver_code_sent, Toast.LENGTH_SHORT).show();
                    }
                }, showFailure());
            }
        });
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // phone is final, so the success callback returns exactly the number that was
                // verified even if the field changes while the request is out. The country code,
                // in contrast, is read from its field only when the callback runs.
                final String phone = mPhoneEdit.getText().toString().trim();
                String code = mCodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(mContext, R.string.verify_phone_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(mContext, R.string.ver_code_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                Router.getAccountModule().verifyMobile(phone, code, new LambdaExpression() {
                    @Override
                    public void action() {
                        // The session's record follows the server's.
                        if (Router.getInstance().getUserInfo().isPresent()) {
                            // The guard keeps get() from running when no user info is cached; only
                            // the mobile field of the profile is changed.
                            Router.getInstance().getUserInfo().get().getUser().getProfile().setMobile(phone);
                        }
                        Intent data = new Intent();
                        data.putExtra("verified_phone_num", phone);
                        data.putExtra("country_code", mCountryCodeEdit.getText().toString().trim());
                        // The extras reach the activity that started this one for a result, and
                        // finish() hands them back.
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }, showFailure());
            }
        });
    }

    /**
     * Builds a new listener on each call; the failure callback's string is shown as it comes, with
     * no local message added.
     */
    private OneParameterExpression<String> showFailure() {
        return new OneParameterExpression<String>() {
            @Override
            public void action(String s) {
                Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
