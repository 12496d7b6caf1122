/*
 * Lets a user finish a profile passed in the "full_user" extra by choosing a gender, writing a
 * self-introduction and changing the avatar, then either saving it to the account or skipping.
 * Every edit is written straight into the shared mFullUser object, which the save button sends
 * through the account module. An avatar change from the camera goes through capture, crop, a write
 * to cacheDir/head.jpg, an upload to a remote path and then an account update. A gallery pick
 * skips the crop and goes straight to uploading that cached file. Saving and skipping both end by
 * broadcasting the user-info action and finishing.
 */
package net.briverix.android.briverix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.upyun.block.api.listener.CompleteListener;
import com.briverix.android.util.functional.LambdaExpression;
import com.briverix.android.briverix.model.user.User;
import com.briverix.android.briverix.network.Router;
import com.briverix.utils.UpyunUploadTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

@ContentView(R.layout.activity_consumate_profile)
public class ConsummateProfileActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * 待完善的用户对象
     */
    private User mFullUser;

    @ViewInject(R.id.consummate_profile_male_btn)
    private Button mMaleBtn;

    @ViewInject(R.id.consummate_profile_female_btn)
    private Button mFemaleBtn;

    @ViewInject(R.id.consummate_profile_save_button)
    private Button mSaveBtn;

    @ViewInject(R.id.consummate_profile_self_intro_editor)
    private EditText mSelfIntroEditor;

    @ViewInject(R.id.consummate_profile_skip_text)
    private TextView mSkipText;

    @ViewInject(R.id.consummate_profile_title_text)
    private TextView mTitleText;

    @ViewInject(R.id.consummate_self_intro_text_watcher)
    private TextView mSelfIntroCountText;

    @ViewInject(R.id.consummate_profile_user_head)
    private ImageView mHeadImage;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on these same three
     * values to continue the avatar flow.
     */
    private final int TAKE_PHOTO_REQ=601;

    private final int CHOOSE_GALLERY_REQ=602;

    private final int PHOTO_ZOOM_REQ=603;

    /**
     * Public DCIM folder where the camera is told to write its photo, and where photoZoom later
     * reads that photo back for cropping.
     */
    private File photoDir= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

    private String photoFileName;

    /**
     * Set only when the camera item is chosen, and read by photoZoom to find the captured file; it
     * stays null until a photo has been taken.
     */
    private String tokenPhotoName=null;

    /**
     * Remote path built for each upload, and read later inside the upload and update callbacks.
     */
    private String avatarPath;



    /**
     * Reads the user from the launching intent and fills the title and avatar from it. It then
     * wires the click listeners and the self-introduction watcher, which all write into mFullUser.
     */
    @Override
    protected void registerViews()
    {


        if(mIntent!=null)
        {
            mFullUser=(User)mIntent.getSerializableExtra("full_user");

        }

        // Without a user there is nothing to complete, so the screen closes right away and none of
        // the listeners are wired.
        if(mFullUser==null)
        {
            finish();
        }
        else
        {
            // A missing nickname falls back to an empty string, so the title format still gets a
            // value.
            String userName="";

            if(mFullUser.getNickname().isPresent())
                userName=mFullUser.getNickname().get();
            mTitleText.setText(String.format(getString(R.string.consummate_title),userName));

            if(mFullUser.getAvatarURLSmall().isPresent()) {
                ImageLoader.getInstance().displayImage(mFullUser.getAvatarURLSmall().get(),mHeadImage, PhotoUtils.avatarImageOptions);
            }

            mMaleBtn.setOnClickListener(this);

            mFemaleBtn.setOnClickListener(this);

            // Male is preselected, both on the buttons and in the profile, so a save made without
            // touching either button still sends a gender.
            mMaleBtn.setActivated(true);

            mFemaleBtn.setActivated(false);


            mFullUser.getProfile().setGender("male");

            mHeadImage.setOnClickListener(this);

            mSkipText.setOnClickListener(this);

            mSaveBtn.setOnClickListener(this);

            // Each edit copies the whole text into the profile and refreshes the counter. For
            // example, a 12-character intro shows "12/500".
            mSelfIntroEditor.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    final String selfIntro = s.toString();
                    mFullUser.getProfile().setSelfIntroduction(selfIntro);
                    mSelfIntroCountText.setText(selfIntro.length()+"/"+"500");
                }
            });

        }
    }

    /**
     * Handles the avatar, gender, save and skip views.
     */
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.consummate_profile_user_head:
            {
                int itemID;

                // A missing or empty avatar URL picks the shorter item list, which has no entry
                // for viewing the current image.
                if(!mFullUser.getAvatarURL().isPresent() || mFullUser.getAvatarURL().get().equals(""))
                    itemID=R.array.edit_null_user_avatar;
                else
                    itemID= R.array.edit_user_avatar;

                final AlertDialog headAlertDialog=new AlertDialog.Builder(ConsummateProfileActivity.this).setItems(itemID, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent();

                        // without an avatar the list has no "view" item, so shift the index
                        if(!mFullUser.getAvatarURL().isPresent() || mFullUser.getAvatarURL().get().equals(""))
                        {
                            // With no avatar, tapping the first item gives which 0, which becomes
                            // 1 and opens the gallery; the second item becomes 2 and opens the
                            // camera.
                            which++;
                        }

                        switch (which) {
                            case 0:
                                // Case 0 is only reachable when an avatar URL is present, so the
                                // get() below has a value.
                                intent.setClass(mContext, BigImageActivity.class);
                                ArrayList<String> avatarList = new ArrayList<>();
                                avatarList.add(mFullUser.getAvatarURL().get());
                                intent.putStringArrayListExtra("cloud_images", avatarList);
                                startActivity(intent);
                                break;
                            case 1: {//从相册中获取照片
                                intent.setClass(mContext, ImageChooseActivity.class);
                                startActivityForResult(intent, CHOOSE_GALLERY_REQ);
                                break;
                            }

                            case 2: {
                                intent.setAction("android.media.action.IMAGE_CAPTURE");
                                intent.putExtra("orientation", 0);
                                // The current time in milliseconds makes each capture file name
                                // distinct, and the same name is used again when cropping.
                                tokenPhotoName = "briverix_head" + new java.util.Date().getTime() + ".jpg";

                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoDir, tokenPhotoName)));

                                startActivityForResult(intent, TAKE_PHOTO_REQ);
                                break;
                            }

                            default:
                                break;
                        }
                    }
                }).create();
                // The dialog is created before it is shown so that its window animation can be set
                // first.
                headAlertDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
                headAlertDialog.show();
                break;
            }

            case R.id.consummate_profile_male_btn:
            {
                // Tapping the button that is already active does nothing, so the gender is only
                // rewritten when it actually changes.
                if(!v.isActivated())
                {
                    mMaleBtn.setActivated(true);
                    mFemaleBtn.setActivated(false);
                    mFullUser.getProfile().setGender("male");
                }
                break;
            }

            case R.id.consummate_profile_female_btn:
            {
                if(!v.isActivated())
                {
                    mFemaleBtn.setActivated(true);
                    mMaleBtn.setActivated(false);
                    mFullUser.getProfile().setGender("female");
                }
                break;
            }

            case R.id.consummate_profile_save_button:
            {

                // The success callback shows a toast, broadcasts the user-info action and closes
                // the screen. No failure callback is passed, so on failure the screen simply stays
                // open.
                Router.getAccountModule().update(mFullUser, new LambdaExpression() {
                    @Override
                    public void action()
                    {
                        Toast.makeText(ConsummateProfileActivity.this.mContext,R.string.save_success, Toast.LENGTH_SHORT).show();

                        sendBroadcast(new Intent("net.briverix.android.thirdparty.userinfo"));

                        finish();
                    }
                }, null);

                break;
            }
            // Skipping broadcasts the same action and closes the screen without sending the edits
            // in mFullUser to the account.
            case R.id.consummate_profile_skip_text:
            {
                sendBroadcast(new Intent("net.briverix.android.thirdparty.userinfo"));
                finish();
                break;
            }
        }
    }

    /**
     * Continues the avatar flow from whichever request has returned.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so the flow just stops at that step.
        if(resultCode==RESULT_OK)
        {
            switch(requestCode)
            {
                case TAKE_PHOTO_REQ:
                {
                    photoZoom();
                    break;
                }
                // A gallery result goes straight to the upload of the cached head.jpg, with no
                // crop step here.
                case CHOOSE_GALLERY_REQ:
                {
                    doChangeUserAvatar();
                    break;
                }

                case PHOTO_ZOOM_REQ:
                {
                    // After the crop, the returned bitmap must be written to the cache file before
                    // it can be uploaded; if the write fails, the upload is skipped.
                    if (saveZoomedPhoto(data))
                        doChangeUserAvatar();
                    else
                        Toast.makeText(mContext, getString(R.string.error_read_file), Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
    }

    /**
     * Opens the system crop screen on the captured file with a 1:1 box and a 250 by 250 output.
     */
    public void photoZoom()
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(photoDir, tokenPhotoName)), "image/*");
        intent.putExtra("crop", "true");
        //裁剪框比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);

        // return-data asks for the cropped bitmap in the result extras under "data", which is
        // where saveZoomedPhoto looks for it.
        intent.putExtra("return-data", true);

        startActivityForResult(intent, PHOTO_ZOOM_REQ);
    }

    /**
     * Writes the cropped bitmap as JPEG at quality 75 to cacheDir/head.jpg, the same path
     * doChangeUserAvatar uploads. Returns false when the result has no extras or the file cannot
     * be created, opened, written or closed.
     */
    private boolean saveZoomedPhoto(Intent dataBundle)
    {
        boolean success=false;
        Bundle extras = dataBundle.getExtras();
        if (extras != null)
        {
            // From here on, every exit path calls finalizeDialog to close the loading dialog
            // opened here.
            createDialog();
            Bitmap photo = extras.getParcelable("data");
            File f=new File(getCacheDir().getPath() + File.separator + "head" + ".jpg");

            if(!f.exists()){

                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    finalizeDialog();
                    return false;
                }
            }

            OutputStream os ;
            try {
                os = new FileOutputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                finalizeDialog();
                return false;
            }
            // The bitmap is recycled only after a successful compress, flush and close. When
            // compress returns false, the stream is closed and the method returns false.
            if (photo.compress(Bitmap.CompressFormat.JPEG, 75, os))
            {
                try {
                    os.flush();
                    os.close();
                    photo.recycle();
                } catch (IOException e) {
                    finalizeDialog();
                    e.printStackTrace();
                    return false;
                }
                finalizeDialog();
                success=true;
            }
            else
            {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                finalizeDialog();
            }
        }
        return success;
    }

    /**
     * Uploads cacheDir/head.jpg to a remote path derived from the stored user id. On success it
     * stores that path as the avatar URL and updates the account.
     */
    private void doChangeUserAvatar()
    {
        createDialog();
        avatarPath= UpyunUploadTask.avatarPath(mPreferMng.getStoredUserId(),"jpg");
        UpyunUploadTask upTask = new UpyunUploadTask(this.getCacheDir().getPath() + File.separator + "head" + ".jpg", avatarPath, null, new CompleteListener() {
            @Override
            public void result(boolean isComplete, final String result, String error) {

                if (isComplete) {

                    // A loading dialog is shown for the account update that follows the upload.
                    createDialog();

                    // The avatar URL is set to the remote path, not a full address, and the update
                    // call then sends the whole user.
                    mFullUser.setAvatarURL(avatarPath);
                    Router.getAccountModule().update(mFullUser,new LambdaExpression()
                    {
                        @Override
                        public void action()
                        {
                            // The logged-in user is only updated if one is present. Its small
                            // avatar URL is then saved to preferences and shown in the header
                            // image.
                            if(Router.getInstance().getCurrentUser().isPresent()) {
                                Router.getInstance().getCurrentUser().get().setAvatarURL(avatarPath);
                                mPreferMng.saveAvatarPath(Router.getInstance().getCurrentUser().get().getAvatarURLSmall().get());
                                ImageLoader.getInstance().displayImage(Router.getInstance().getCurrentUser().get().getAvatarURLSmall().get(), mHeadImage, PhotoUtils.avatarImageOptions);
                            }

                            Intent intent=new Intent();
                            intent.setAction("net.briverix.android.thirdparty.userinfo");
                            // The broadcast carries is_login set to false, unlike the plain
                            // broadcasts sent on save and skip.
                            intent.putExtra("is_login",false);
                            sendBroadcast(intent);

                            finalizeDialog();
                        }
                    },new LambdaExpression()
                    {
                        @Override
                        public void action()
                        {
                            finalizeDialog();
                        }
                    });
                } else {
                    // A failed upload shows an error toast, and mFullUser and the account are left
                    // unchanged.
                    Toast.makeText(mContext, R.string.error_upload, Toast.LENGTH_LONG).show();
                    finalizeDialog();
                }
            }
        });
        upTask.execute();
    }
}
