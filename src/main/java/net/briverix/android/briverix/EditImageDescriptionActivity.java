package net.briverix.android.briverix;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.briverix.android.util.functional.ImageUrlUtil;
import com.briverix.entity.SimpleImage;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Shows picture "current_image_index" of "edit_images_object" (a stored path or a SimpleImage)
 * with its description, editable when "b_edit_description" is set, and lets it be made the cover.
 * Finishing returns all descriptions as "image_description" and the cover as "cover_index".
 */
@ContentView(R.layout.activity_edit_image_description)
public class EditImageDescriptionActivity extends BaseActivity {

    @ViewInject(R.id.edit_image_description_toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.edit_image_description_image)
    private ImageView mImageView;
    @ViewInject(R.id.edit_image_description_editor)
    private EditText mEditor;
    @ViewInject(R.id.edit_image_description_cover_btn)
    private Button mCoverBtn;

    private int mIndex;
    private int mCoverIndex;
    private ArrayList<String> mDescriptions;

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ArrayList<Serializable> images = (ArrayList<Serializable>) mIntent.getSerializableExtra("edit_images_object");
        mIndex = mIntent.getIntExtra("current_image_index", 0);
        mCoverIndex = mIntent.getIntExtra("cover_index", 0);
        mDescriptions = mIntent.getStringArrayListExtra("image_description");
        if (mDescriptions == null) {
            mDescriptions = new ArrayList<String>();
        }
        while (mDescriptions.size() < images.size()) {
            mDescriptions.add("");
        }
        getSupportActionBar().setTitle(String.format(getString(R.string.edit_image_description_title), mIndex + 1, images.size()));
        Serializable image = images.get(mIndex);
        String uri = image instanceof SimpleImage ? "file://" + ((SimpleImage) image).data
                : ImageUrlUtil.imageUrl((String) image);
        ImageLoader.getInstance().displayImage(uri, mImageView, PhotoUtils.normalImageOptions);
        mEditor.setText(mDescriptions.get(mIndex));
        mEditor.setEnabled(mIntent.getBooleanExtra("b_edit_description", false));
        mCoverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCoverIndex = mIndex;
                showCover();
            }
        });
        showCover();
    }

    private void showCover() {
        mCoverBtn.setEnabled(mCoverIndex != mIndex);
        mCoverBtn.setText(mCoverIndex == mIndex ? R.string.edit_image_is_cover : R.string.edit_image_set_cover);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_finish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_finish) {
            mDescriptions.set(mIndex, mEditor.getText().toString().trim());
            Intent intent = new Intent();
            intent.putStringArrayListExtra("image_description", mDescriptions);
            intent.putExtra("cover_index", mCoverIndex);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
