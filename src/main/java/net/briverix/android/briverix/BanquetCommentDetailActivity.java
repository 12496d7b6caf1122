/*
 * Shows one review passed in the intent under "review_detail": the reviewer's avatar, rating,
 * nickname, text, the banquet's title and time, and a grid of the review's images. registerViews
 * reads the review and closes the screen if it is missing. It loads the week-day names, then
 * initComment fills the views and initGridView sizes and attaches the image grid. mAdapter reads
 * mImageUrls and imageWidth, which are both set before it is attached. Tapping an image opens
 * BigImageActivity at that index with the whole URL list.
 */
package net.briverix.android.briverix;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briverix.android.briverix.model.Banquent.Review;
import com.briverix.listener.AttendeeAvatarListener;
import com.briverix.utils.AdapterViewHeightCalculator;
import com.briverix.utils.DensityUtil;
import com.briverix.view.ReviewRatingBar;

import java.util.ArrayList;
import java.util.Date;

@ContentView(R.layout.activity_banquet_comment_detail)
public class BanquetCommentDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.toolbar)
    private Toolbar mToolbar;

    @ViewInject(R.id.comment_detail_root_view)
    private View rootView;

    @ViewInject(R.id.comment_detail_scrollview)
    private ScrollView mScrollView;

    @ViewInject(R.id.banquet_comment_item_head)
    private ImageView mUserIcon;

    @ViewInject(R.id.banquet_comment_item_stars)
    private ReviewRatingBar mRatingBar;

    @ViewInject(R.id.banquet_comment_item_user_name)
    private TextView mNickNameTv;

    @ViewInject(R.id.banquet_comment_item_comment)
    private TextView mCommentTv;

    @ViewInject(R.id.banquet_comment_item_issue)
    private TextView mBanquetTv;

    @ViewInject(R.id.banquet_comment_images)
    private GridView mGridView;

    private ArrayList<String> mImageUrls;

    private Review mReview;

    private int imageWidth;

    private String[] weekDays;

    @Override
    protected void registerViews() {

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.title_activity_banquet_comment_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (mIntent != null) {
            mReview = (Review) mIntent.getSerializableExtra("review_detail");
        }

        if (mReview == null) {
            finish();
            return;
        }

        // This must come before initComment, because formatDate indexes this array.
        weekDays = mContext.getResources().getStringArray(R.array.week_days);

        // This is set before initComment because the adapter attached in initGridView reads its
        // size.
        mImageUrls = mReview.getImageUrls();
        initComment();

        // This fires on every layout pass until the user first touches the scroll view, so the
        // screen opens at the top and then stays where the user scrolls it.
        final ViewTreeObserver.OnGlobalLayoutListener toTop = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //防止scrollview出现时自动下拉
                mScrollView.scrollTo(0, 0);
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(toTop);
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first touch unhooks the scroll-to-top listener so later layouts keep the
                // user's position; returning false lets the scroll view still handle the touch.
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(toTop);
                return false;
            }
        });
    }

    private void initComment() {
        if (mReview.getReviewer().getAvatarURLSmall().isPresent()) {
            String imageUrl = mReview.getReviewer().getAvatarURLSmall().get();
            ImageLoader.getInstance().displayImage(imageUrl, mUserIcon, PhotoUtils.avatarImageOptions);
            // The reviewer is kept as the view tag, next to the click listener that is set on the
            // same view.
            mUserIcon.setTag(mReview.getReviewer());
            mUserIcon.setOnClickListener(new AttendeeAvatarListener(mContext));
        }
        // A null score leaves the rating bar at its layout default.
        if (mReview.getScore() != null) {
            mRatingBar.setRating(mReview.getScore().floatValue());
        }
        String name = mReview.getReviewer().getNickName();
        if (!TextUtils.isEmpty(name)) {
            mNickNameTv.setText(name);
        }
        String comment = mReview.getContent();
        if (!TextUtils.isEmpty(comment)) mCommentTv.setText(comment);

        String title = mReview.getEvent().getTitle();
        String datetime = formatDate(mReview.getEvent().getTime());
        // The banquet line is filled only when both parts are non-empty; a null event time gives
        // "" and leaves the view unset.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(datetime)) {
            mBanquetTv.setText(getString(R.string.participate_activities) + title + " " + datetime);
        }
        initGridView();
    }

    private void initGridView() {
        // Example, assuming dip2px maps 66, 30, 5 and 15 dp to 132, 60, 10 and 30 px on a 720 px
        // wide screen: usable width 660, 670/142 gives 4 columns with 102 px left over, spacing
        // becomes 10 + 102/4 = 35, capped to 30, and the grid is 4*132 + 3*30 = 618 px wide.
        imageWidth = DensityUtil.dip2px(mContext, 66);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels - DensityUtil.dip2px(mContext, 30);

        int viewSpacing = DensityUtil.dip2px(mContext, 5);
        // One spacing is added to the width because n images need only n-1 gaps between them.
        int imageNum = (screenWidth + viewSpacing) / (imageWidth + viewSpacing);

        int surplusSpace = (screenWidth + viewSpacing) % (imageWidth + viewSpacing);
        // The leftover pixels are shared out among the gaps, so the columns spread across the
        // width.
        viewSpacing += surplusSpace / imageNum;
        int maxSpaceWidth = DensityUtil.dip2px(mContext, 15);
        // The cap stops a few wide gaps on large screens; the grid is then narrower than the
        // available width.
        if (viewSpacing > maxSpaceWidth) viewSpacing = maxSpaceWidth;

        int gridWidth = imageWidth * imageNum + (imageNum - 1) * viewSpacing;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = DensityUtil.dip2px(mContext, 15);
        params.rightMargin = DensityUtil.dip2px(mContext, 15);
        mGridView.setLayoutParams(params);
        mGridView.setNumColumns(imageNum);
        mGridView.setHorizontalSpacing(viewSpacing);
        mGridView.setVerticalSpacing(viewSpacing);
        mGridView.setAdapter(mAdapter);
        // This is called after setAdapter, so the helper works with the adapter's items and the
        // final column count and spacing.
        AdapterViewHeightCalculator.setGridViewHeightBasedOnChildren(mGridView, imageNum, viewSpacing);

        mGridView.setOnItemClickListener(this);
    }

    private String formatDate(Date date) {
        // A review whose banquet is missing has no date; the empty text keeps the line out.
        if (date == null) return "";
        // Date getters use local time; getMonth is zero-based, hence the +1.
        String dateStr = String.format(mContext.getString(R.string.month_day),
                date.getMonth() + 1, date.getDate()) + " ";
        // getDay returns 0 for Sunday through 6 for Saturday, so week_days must list seven names
        // starting with Sunday.
        dateStr += weekDays[date.getDay()] + " ";
        dateStr += String.format(mContext.getString(R.string.banquet_format_time),
                date.getHours(), date.getMinutes()) + " ";
        // The result ends with a trailing space.
        return dateStr;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(mContext, BigImageActivity.class);
        // The grid position equals the index in mImageUrls, because the adapter shows the list in
        // order.
        intent.putExtra("current_image_index", position);
        intent.putExtra("cloud_images", mImageUrls);
        startActivity(intent);
    }

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // A review without an image list shows an empty grid.
            return mImageUrls != null ? mImageUrls.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ImageView imageView;
            // Recycled views are already square ImageViews, so only new ones get their size and
            // scale type.
            if (convertView == null) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView = imageView;
            } else {
                imageView = (ImageView) convertView;
            }
            ImageLoader.getInstance().displayImage(mImageUrls.get(i), imageView, PhotoUtils.normalImageOptions);
            return convertView;
        }
    };
}
