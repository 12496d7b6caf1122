package net.briverix.android.briverix;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briverix.android.briverix.model.Banquent.PersonHomePage;
import com.briverix.android.briverix.model.user.TinyUser;
import com.briverix.android.briverix.model.user.User;
import com.briverix.android.briverix.network.Router;
import com.briverix.android.util.functional.LambdaExpression;
import com.briverix.android.util.functional.OneParameterExpression;

/**
 * Edits the gender and self introduction of the user in the "tiny_user" extra: their full record
 * is loaded, then saved back through the account module.
 */
@ContentView(R.layout.activity_edit_user_info)
public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.edit_user_info_toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.edit_user_info_head)
    private ImageView mHeadIv;
    @ViewInject(R.id.edit_user_info_nickname)
    private TextView mNicknameTv;
    @ViewInject(R.id.edit_user_info_male_btn)
    private Button mMaleBtn;
    @ViewInject(R.id.edit_user_info_female_btn)
    private Button mFemaleBtn;
    @ViewInject(R.id.edit_user_info_intro)
    private EditText mIntroEditor;
    @ViewInject(R.id.edit_user_info_save_btn)
    private Button mSaveBtn;

    private User mUser;

    @Override
    protected void registerViews() {
        TinyUser tinyUser = (TinyUser) mIntent.getSerializableExtra("tiny_user");
        if (tinyUser == null || tinyUser.getIdentifier() == null) {
            finish();
            return;
        }
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.title_activity_edit_user_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mNicknameTv.setText(tinyUser.getNickName());
        if (tinyUser.getAvatarURLSmall().isPresent()) {
            ImageLoader.getInstance().displayImage(tinyUser.getAvatarURLSmall().get(), mHeadIv, PhotoUtils.avatarImageOptions);
        }
        mMaleBtn.setOnClickListener(this);
        mFemaleBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);

        createDialog();
        Router.getAccountModule().banquetUserInfo(tinyUser.getIdentifier(), null, null, null,
                new OneParameterExpression<PersonHomePage>() {
                    @Override
                    public void action(PersonHomePage homePage) {
                        finalizeDialog();
                        showUser(homePage.getUserInfo().getUser());
                    }
                }, new OneParameterExpression<String>() {
                    @Override
                    public void action(String error) {
                        finalizeDialog();
                        finish();
                    }
                });
    }

    private void showUser(User user) {
        mUser = user;
        String gender = mUser.getProfile().getGender();
        mMaleBtn.setActivated(gender.equals("male"));
        mFemaleBtn.setActivated(gender.equals("female"));
        if (mUser.getProfile().getSelfIntroduction().isPresent()) {
            mIntroEditor.setText(mUser.getProfile().getSelfIntroduction().get());
        }
        mSaveBtn.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_user_info_male_btn:
                mMaleBtn.setActivated(true);
                mFemaleBtn.setActivated(false);
                break;
            case R.id.edit_user_info_female_btn:
                mFemaleBtn.setActivated(true);
                mMaleBtn.setActivated(false);
                break;
            case R.id.edit_user_info_save_btn:
                if (mMaleBtn.isActivated()) {
                    mUser.getProfile().setGender("male");
                } else if (mFemaleBtn.isActivated()) {
                    mUser.getProfile().setGender("female");
                }
                mUser.getProfile().setSelfIntroduction(mIntroEditor.getText().toString());
                createDialog();
                Router.getAccountModule().update(mUser, new LambdaExpression() {
                    @Override
                    public void action() {
                        finalizeDialog();
                        Toast.makeText(mContext, R.string.save_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, new LambdaExpression() {
                    @Override
                    public void action() {
                        finalizeDialog();
                    }
                });
                break;
        }
    }
}
