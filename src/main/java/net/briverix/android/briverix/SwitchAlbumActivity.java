/*
 * Lets the user pick a photo album and returns that album's name and images to the calling screen.
 * A background thread scans the device images and groups them by directory, and a main-thread
 * Handler then installs the result into the list adapter. Each row shows the first image's micro
 * thumbnail and the album's image count. A tap sets the result and finishes.
 */
package net.briverix.android.briverix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.controller.FileManager;
import com.briverix.entity.AlbumItem;
import com.briverix.entity.SimpleImage;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_switch_album)
public class SwitchAlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.album_list)
    private ListView mListView;

    private ArrayList<AlbumItem> mAlbumFileList;
    /**
     * Built when the activity is created, so handleMessage runs on that thread. It swaps in the
     * scanned album list and redraws the rows.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mAlbumFileList = (ArrayList<AlbumItem>) msg.obj;
            mAdapter.notifyDataSetChanged();
        }
    };

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mAlbumFileList != null ? mAlbumFileList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the album. onItemClick reads the album from
            // mAlbumFileList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.album_list_item, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) view.getTag();
            final AlbumItem item = mAlbumFileList.get(position);
            ArrayList<SimpleImage> images = item.getImages();
            // The first image's id string is parsed as an int to fetch its thumbnail. Every album
            // has at least one image, because each album is created from an image in that
            // directory.
            Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(),
                    Integer.parseInt(images.get(0).id), MediaStore.Images.Thumbnails.MICRO_KIND,
                    null);
            viewHolder.fileImage.setImageBitmap(bmp);
            viewHolder.fileName.setText(item.getFileName() + "(" + images.size() + ")");
            return view;
        }
    };

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_switch_album);
        // The scan runs off the main thread. The adapter is attached right away and shows zero
        // rows until the handler delivers the list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                msg.obj = getAlbumFileList();
                mHandler.sendMessage(msg);
            }
        }).start();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The result carries the directory as "file_name" and that album's images as "image_list".
        Intent intent = new Intent();
        intent.putExtra("file_name", mAlbumFileList.get(position).getFileName());
        intent.putParcelableArrayListExtra("image_list", mAlbumFileList.get(position).getImages());
        setResult(RESULT_OK, intent);
        finish();
    }

    class ViewHolder {
        @ViewInject(R.id.image_item)
        ImageView fileImage;
        @ViewInject(R.id.text_item)
        TextView fileName;

        public ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }
    }

    /**
     * Groups images by directory in order of first appearance, skipping images whose directory is
     * null, with cachePath recording the directories already seen. For example, directories A, B,
     * A give album A with 2 images and album B with 1. An empty or null scan returns an empty
     * list.
     */
    private ArrayList<AlbumItem> getAlbumFileList() {
        List<SimpleImage> mSimpleImageList = FileManager.getImageList(mContext);
        ArrayList<AlbumItem> albumFileList = new ArrayList<AlbumItem>();
        ArrayList<String> cachePath = new ArrayList<String>();
        if (mSimpleImageList == null || mSimpleImageList.isEmpty())
            return albumFileList;
        for (SimpleImage simpleImage : mSimpleImageList) {
            String dir = simpleImage.dir;
            if (dir != null && !cachePath.contains(dir)) {
                cachePath.add(dir);
                AlbumItem item = new AlbumItem(dir, getSimpleImageList(mSimpleImageList, dir));
                albumFileList.add(item);
            }
        }
        return albumFileList;
    }

    /**
     * Rescans the whole image list for each new directory and keeps the images whose directory
     * matches exactly.
     */
    private ArrayList<SimpleImage> getSimpleImageList(List<SimpleImage> mSimpleImageList, String parentPath) {
        ArrayList<SimpleImage> simpleImageList = new ArrayList<SimpleImage>();
        for (SimpleImage simpleImage : mSimpleImageList) {
            String imageDir = simpleImage.dir;
            if (imageDir != null && imageDir.equals(parentPath)) {
                simpleImageList.add(simpleImage);
            }
        }
        return simpleImageList;
    }
}
