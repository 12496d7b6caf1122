package net.briverix.android.briverix;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.android.briverix.network.Router;
import com.briverix.android.util.functional.LambdaExpression;
import com.briverix.android.util.functional.OneParameterExpression;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Has the server text a verification code to "phone_number" when it opens (again on resend),
 * takes the code and returns it as "ver_code" for the call that needs it.
 */
@ContentView(R.layout.activity_authentication)
public class AuthenticationActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.authentication_phone)
    private TextView mPhoneText;
    @ViewInject(R.id.authentication_code)
    private EditText mCodeEdit;
    @ViewInject(R.id.authentication_confirm)
    private Button mConfirmBtn;
    @ViewInject(R.id.authentication_resend)
    private Button mResendBtn;

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.authentication_title);
        mPhoneText.setText(getString(R.string.authentication_phone, mIntent.getStringExtra("phone_number")));
        sendCode();
        mResendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = mCodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(mContext, R.string.ver_code_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("ver_code", code);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void sendCode() {
        Router.getAccountModule().sendVerifyCode(mIntent.getStringExtra("phone_number"),
                new LambdaExpression() {
                    @Override
                    public void action() {
                        Toast.makeText(mContext, R.string.ver_code_sent, Toast.LENGTH_SHORT).show();
                    }
                }, new OneParameterExpression<String>() {
                    @Override
                    public void action(String s) {
                        Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
