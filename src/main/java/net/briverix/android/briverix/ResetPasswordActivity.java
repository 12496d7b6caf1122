/*
 * Lets the signed-in user set a new password, using a verification code passed in the intent as
 * "verify_code". registerViews finishes at once when either the current user or the code is
 * missing. Otherwise it fills the notice with the user's nickname and adds two text watchers that
 * share the two empty flags, so the save button is enabled only while both fields hold text. The
 * save button and any menu item other than Up run the same checks: both fields filled, equal, and
 * at least six characters long. The password is then hashed with MD5.crypt and sent with the code
 * through changePassword.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.android.util.MD5;
import com.briverix.android.util.functional.LambdaExpression;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.user.TinyUser;
import com.briverix.android.briverix.network.Router;

import java.security.NoSuchAlgorithmException;

/**
 * 修改密码Activity
 */
@ContentView(R.layout.activity_reset_password)
public class ResetPasswordActivity extends BaseActivity {

	@ViewInject(R.id.reset_password_et)
	private EditText mResetPasswordEt;// 密码输入
	@ViewInject(R.id.reset_password_confirm_et)
	private EditText mResetPasswordConfirmEt;// 密码确认输入
	@ViewInject(R.id.reset_password_save_btn)
	private Button mResetPasswordSaveBtn;// 保存密码

	@ViewInject(R.id.reset_password_notice)
	private TextView mResetpasswordNoticeTv;// 用户提示
	@ViewInject(R.id.verify_number_toolbar)
	private Toolbar mToolbar;// 标题导航条

	/**
	 * Holds the typed text and is overwritten with its hash before the request is sent.
	 */
	private String password;// 输入密码
	private String confirmPassword;// 确认密码
	private String verifyCode;// 验证码

	/**
	 * Both flags start true to match the empty fields, so the save button stays disabled until
	 * each watcher has seen text.
	 */
	private boolean isPasswordEmpty = true;// 判断密码输入框是否为空
	private boolean isConfirmPasswordEmpty = true;// 用户确认密码输入框是否为空
	private TinyUser mTinyuser;
	private String mNickName;

	@Override
	protected void registerViews() {
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		verifyCode = mIntent.getStringExtra("verify_code");
		mTinyuser = Router.getInstance().getCurrentUser().get();
		if (mTinyuser == null || verifyCode == null) {
			finish();
			return;
		}
		mNickName = mTinyuser.getNickName();
		// The nickname fills the placeholder in the notice string.
		String str = String.format(
				getString(R.string.reset_password_notice_str), mNickName);

		mResetpasswordNoticeTv.setText(str);
		mResetPasswordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					isPasswordEmpty = false;
				} else {
					isPasswordEmpty = true;
				}
				// Each watcher recomputes the button state from both flags. For example, password
				// "abc" with an empty confirm field keeps the button disabled.
				if (isPasswordEmpty == false
						&& isConfirmPasswordEmpty == false) {
					mResetPasswordSaveBtn.setEnabled(true);
				} else {
					mResetPasswordSaveBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mResetPasswordConfirmEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					isConfirmPasswordEmpty = false;
				} else {
					isConfirmPasswordEmpty = true;
				}
				if (isPasswordEmpty == false
						&& isConfirmPasswordEmpty == false) {
					mResetPasswordSaveBtn.setEnabled(true);
				} else {
					mResetPasswordSaveBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mResetPasswordSaveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				password = mResetPasswordEt.getText().toString();
				confirmPassword = mResetPasswordConfirmEt.getText().toString();
				// The click re-checks emptiness even though the button is enabled only when both
				// fields hold text.
				if (password.equals("")
						|| confirmPassword.equals("")) {
					Toast.makeText(mContext, R.string.reset_password_msg, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (confirmPassword.equals(password)) {

						// Both strings are equal here, so checking one length covers both. For
						// example, "abc12" has 5 characters and is rejected.
						if (confirmPassword.length() < 6) {
							Toast.makeText(mContext, R.string.pwd_too_short, Toast.LENGTH_SHORT)
									.show();
						} else {
							try {
								password = MD5.crypt(password);
							} catch (NoSuchAlgorithmException e1) {
								Log.e("reset password",
										"crypt password exception");
							}
							// The dialog opens before the request and is closed in both callbacks.
							createDialog();
							Router.getAccountModule().changePassword(password,
									verifyCode, new LambdaExpression() {

										@Override
										public void action() {
											finalizeDialog();
											// Tells the calling screen that the password change
											// succeeded.
											setResult(Activity.RESULT_OK);
											finish();
										}
									}, new OneParameterExpression<String>() {

										@Override
										public void action(String e1) {
											finalizeDialog();
											// On failure the error is only logged, and the screen
											// stays open for another attempt.
											Log.e("reset password", e1);
										}
									});
						}
					} else {
						Toast.makeText(mContext,
								R.string.register_error_pwd_imsame, Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up leaves the screen without saving.
		if (item.getItemId() == android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		// Any non-Up item runs the same validation as the save button. This request shows no
		// dialog, sets no result and passes null as the failure callback, so success just finishes
		// the screen.
		password = mResetPasswordEt.getText().toString();
		confirmPassword = mResetPasswordConfirmEt.getText().toString();
		if (password.equals("") || confirmPassword.equals("")) {
			Toast.makeText(mContext, R.string.reset_password_msg, Toast.LENGTH_SHORT).show();
		} else {
			if (confirmPassword.equals(password)) {

				if (confirmPassword.length() < 6) {
					Toast.makeText(mContext, R.string.pwd_too_short, Toast.LENGTH_SHORT).show();
				} else {
					try {
						password = MD5.crypt(password);
					} catch (NoSuchAlgorithmException e1) {
						Log.e("reset password", "crypt password exception");
					}
					Router.getAccountModule().changePassword(password, verifyCode,
							new LambdaExpression() {

								@Override
								public void action() {
									finish();
								}
							}, null);
				}
			} else {
				Toast.makeText(mContext, R.string.register_error_pwd_imsame, Toast.LENGTH_SHORT)
						.show();
			}
		}
		// The base result is returned for every non-Up item, whether or not a request was sent.
		return super.onOptionsItemSelected(item);
	}
}
