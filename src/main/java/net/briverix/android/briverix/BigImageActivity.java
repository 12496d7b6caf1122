package net.briverix.android.briverix;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Pages through "cloud_images" full screen, starting at "current_image_index". A tap closes it.
 */
@ContentView(R.layout.activity_big_image)
public class BigImageActivity extends BaseActivity {

    @ViewInject(R.id.big_image_pager)
    private ViewPager mPager;

    @ViewInject(R.id.big_image_index)
    private TextView mIndexTv;

    private ArrayList<String> mImageUrls;

    @Override
    @SuppressWarnings("unchecked")
    protected void registerViews() {
        mImageUrls = (ArrayList<String>) mIntent.getSerializableExtra("cloud_images");
        if (mImageUrls == null) {
            mImageUrls = new ArrayList<String>();
        }
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int index = mIntent.getIntExtra("current_image_index", 0);
        mPager.setCurrentItem(index, false);
        showIndex(mPager.getCurrentItem());
    }

    private void showIndex(int position) {
        mIndexTv.setText(mImageUrls.isEmpty() ? "" : (position + 1) + "/" + mImageUrls.size());
    }

    private PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(BigImageActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.getInstance().displayImage(mImageUrls.get(position), imageView, PhotoUtils.normalImageOptions);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };
}
