package net.briverix.android.briverix;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.android.briverix.network.Router;

/**
 * Edits an announcement passed in as "av_object", or creates a new one for the banquet given as
 * "banquetId". With neither extra the screen closes at once.
 */
@ContentView(R.layout.activity_edit_announcement)
public class EditAnnouncementActivity extends BaseActivity {

    @ViewInject(R.id.edit_announcement_toolbar)
    private Toolbar mToolbar;

    @ViewInject(R.id.edit_announcement_title_editor)
    private EditText mTitleEditor;

    @ViewInject(R.id.edit_announcement_title_indicator)
    private TextView mTitleIndicatorTv;

    @ViewInject(R.id.edit_announcement_content_editor)
    private EditText mContentEditor;

    @ViewInject(R.id.edit_announcement_indicator)
    private TextView mContentIndicatorTv;

    private AVObject avObject;

    private int mBanquetId;

    private String mEditingTitle;

    private String mEditingContent;

    @Override
    protected void registerViews() {

        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (mIntent != null) {

            avObject = mIntent.getParcelableExtra("av_object");

            // -1 means no banquet id was passed. The check below relies on this value.
            mBanquetId = mIntent.getIntExtra("banquetId", -1);

        }

        // With no object to edit and no banquet to attach a new one to, there is nothing to save,
        // so the screen closes.
        if (avObject == null && mBanquetId == -1) {

            finish();

        } else {

            if (avObject != null) {

                mEditingTitle = (String) avObject.get("title");

                mEditingContent = (String) avObject.get("content");

            }

            // Both watchers are added before the prefill below, so setText runs them too. The
            // counters then show the loaded lengths right away.
            mTitleEditor.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    mEditingTitle = s.toString();

                    // Shows, for example, "12/15". At 15 characters or more it turns red. The
                    // watcher only marks the length; it never cuts the text.
                    mTitleIndicatorTv.setText(mEditingTitle.length() + "/15");

                    if (mEditingTitle.length() >= 15) {

                        mTitleIndicatorTv.setTextColor(Color.RED);

                    } else {

                        mTitleIndicatorTv.setTextColor(Color.BLACK);

                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }

            });

            mContentEditor.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    mEditingContent = s.toString();

                    mContentIndicatorTv.setText(mEditingContent.length() + "/200");

                    if (mEditingContent.length() >= 200) {

                        mContentIndicatorTv.setTextColor(Color.RED);

                    } else {

                        mContentIndicatorTv.setTextColor(Color.BLACK);

                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }

            });

            // setText fires onTextChanged, which assigns the same string back to mEditingTitle.
            if (mEditingTitle != null) {

                mTitleEditor.setText(mEditingTitle);

                mTitleEditor.setSelected(true);

            }

            if (mEditingContent != null) {

                mContentEditor.setText(mEditingContent);

                mContentEditor.setSelected(true);

            }


        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.edit_announcement, menu);

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_edit_announcement:

                // Title and content must both be non-null and non-empty before anything is sent.
                // Otherwise a toast names the empty field.
                if (mEditingTitle != null && !mEditingTitle.equals("")) {

                    if (mEditingContent != null && !mEditingContent.equals("")) {

                        // A new object is created only on the first save. If that save fails and
                        // the user taps again, the same object is reused, so banquetId is set only
                        // once.
                        if (avObject == null) {

                            avObject = AVObject.create("GroupAnnouncements");

                            avObject.put("banquetId", mBanquetId);

                        }

                        avObject.put("title", mEditingTitle);

                        avObject.put("content", mEditingContent);

                        avObject.put("editor", Router.getInstance().getCurrentUser().get().getNickName());

                        // The dialog closes in the callback whatever the result.
                        createDialog(getString(R.string.saving));

                        avObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {

                                finalizeDialog();

                                // On failure the screen stays open with the text kept and says
                                // so, and saving can be tried again.
                                if (e == null) {

                                    Toast.makeText(EditAnnouncementActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();

                                    // Tells the caller that the announcement was stored.
                                    setResult(Activity.RESULT_OK);

                                    finish();

                                } else {

                                    Toast.makeText(EditAnnouncementActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();

                                }

                            }
                        });

                    } else {

                        Toast.makeText(this, R.string.empty_content, Toast.LENGTH_SHORT).show();

                    }

                } else {

                    Toast.makeText(this, R.string.empty_title, Toast.LENGTH_SHORT).show();

                }

                break;

        }

        // Every item, including home/up, is also passed to the superclass.
        return super.onOptionsItemSelected(item);

    }

}
