package net.briverix.android.briverix;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Takes the contact phone number, shown filled with "phone_number", and returns it as
 * "verified_phone_num" with its "country_code".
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

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.verify_phone_title);
        mPhoneEdit.setText(mTendIntent.getStringExtra("phone_number"));
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(mContext, R.string.verify_phone_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("verified_phone_num", phone);
                data.putExtra("country_code", mCountryCodeEdit.getText().toString().trim());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
