package net.briverix.android.briverix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.briverix.controller.FileManager;
import com.briverix.entity.SimpleImage;
import com.briverix.view.ImageItem;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Picks one picture of the device, shown "gridNum" to a row, and returns its file as "path". With
 * "isNeedZoom" (the default) the picture is first cut to a centred square of ZOOM_SIZE pixels,
 * saved as head.jpg in the cache folder, and that file is returned.
 */
@ContentView(R.layout.activity_multi_image_choose)
public class ImageChooseActivity extends BaseActivity {

    private static final int ZOOM_SIZE = 300;

    @ViewInject(R.id.multi_image_choose_toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.multi_image_choose_grid_view)
    private GridView mGridView;
    @ViewInject(R.id.multi_image_choose_sure_btn)
    private Button mSureBtn;
    @ViewInject(R.id.image_choose_empty_view)
    private LinearLayout mEmptyView;

    private boolean mNeedZoom;
    private int mGridNum;
    private ArrayList<SimpleImage> mImages = new ArrayList<SimpleImage>();

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.multi_image_choose_title);
        mNeedZoom = mIntent.getBooleanExtra("isNeedZoom", true);
        mGridNum = mIntent.getIntExtra("gridNum", 3);
        mSureBtn.setVisibility(View.GONE);
        mImages.addAll(FileManager.getImageList(this));
        mGridView.setNumColumns(mGridNum);
        mGridView.setEmptyView(mEmptyView);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mImages.get(position).data;
                if (mNeedZoom) {
                    path = zoom(path);
                    if (path == null) {
                        Toast.makeText(mContext, R.string.error_read_file, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("path", path);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private String zoom(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        Bitmap zoomed = Bitmap.createScaledBitmap(square, ZOOM_SIZE, ZOOM_SIZE, true);
        File file = new File(getCacheDir(), "head.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            zoomed.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            return null;
        }
        return file.getPath();
    }

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageItem imageItem = convertView == null ? new ImageItem(mContext) : (ImageItem) convertView;
            int size = getResources().getDisplayMetrics().widthPixels / mGridNum;
            imageItem.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageItem.setImageUrl("file://" + mImages.get(position).data);
            return imageItem;
        }
    };
}
