/*
 * Shows one banquet, drawn first from the "banquet" extra when the caller passed one and then
 * again from the server copy once theme() answers, while reviews load alongside into a list shared
 * with the comment adapter. registerViews reads the extras, wires the clicks and starts both
 * requests. showBanquet redraws every section from mBanquent, so it can safely run twice. The
 * favourite and follow toggles ask the server first and change the local model and the views only
 * in their success callback. A favourite change is also broadcast with the list position so a list
 * screen can update its row. Sharing may wait for the cached startup data and attaches the pager's
 * image as JPEG bytes.
 */
package net.briverix.android.briverix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.briverix.adapter.CommentAdapter;
import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Banquent.BanquentDetail;
import com.briverix.android.briverix.model.Banquent.BanquentMenu;
import com.briverix.android.briverix.model.Banquent.BanquentStatus;
import com.briverix.android.briverix.model.Banquent.Master;
import com.briverix.android.briverix.model.Banquent.Review;
import com.briverix.android.briverix.model.Banquent.Reviews;
import com.briverix.android.briverix.network.Cache;
import com.briverix.android.briverix.network.Router;
import com.briverix.android.util.functional.ImageUrlUtil;
import com.briverix.android.util.functional.LambdaExpression;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.listener.AttendeeAvatarListener;
import com.briverix.utils.AdapterViewHeightCalculator;
import com.briverix.utils.BanquetReceiver;
import com.briverix.utils.ScreenUtils;
import com.briverix.utils.SocialShare;
import com.briverix.utils.StrUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * One banquet as the server holds it: images, facts, menu, host, introduction and comments, with
 * the favourite and share buttons. In preview ("b_preview") the seller sees it read-only.
 */
@ContentView(R.layout.activity_banquet_detail)
public class BanquetDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Start of the share link; showShareDialog appends SHARE_PATH and the banquet identifier to
     * it.
     */
    private static final String SHARE_HOST = "http://mobile.banquet-app.example";
    private static final String SHARE_PATH = "/feast/";
    /**
     * Number of reviews asked for in the single reviews() call; no further pages are requested
     * here, while the comment title can still show the server's larger total.
     */
    private static final int REVIEW_COUNT = 20;

    @ViewInject(R.id.banquet_detail_toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.banquet_detail_root)
    private View mRootView;
    @ViewInject(R.id.banquet_detail_images)
    private ViewPager mImagePager;
    @ViewInject(R.id.banquet_detail_image_index)
    private TextView mImageIndexTv;
    @ViewInject(R.id.banquet_detail_title)
    private TextView mTitleTv;
    @ViewInject(R.id.banquet_detail_type)
    private TextView mTypeTv;
    @ViewInject(R.id.banquet_detail_price)
    private TextView mPriceTv;
    @ViewInject(R.id.banquet_detail_status)
    private TextView mStatusTv;
    @ViewInject(R.id.banquet_detail_date)
    private TextView mDateTv;
    @ViewInject(R.id.banquet_detail_capacity)
    private TextView mCapacityTv;
    @ViewInject(R.id.banquet_detail_menu)
    private TextView mMenuTv;
    @ViewInject(R.id.banquet_detail_host_avatar)
    private ImageView mHostAvatar;
    @ViewInject(R.id.banquet_detail_host_name)
    private TextView mHostNameTv;
    @ViewInject(R.id.banquet_detail_host_score)
    private TextView mHostScoreTv;
    @ViewInject(R.id.banquet_detail_follow)
    private Button mFollowBtn;
    @ViewInject(R.id.banquet_detail_introduction)
    private View mIntroductionView;
    @ViewInject(R.id.banquet_detail_comment_title)
    private TextView mCommentTitleTv;
    @ViewInject(R.id.banquet_detail_comments)
    private ListView mCommentList;
    @ViewInject(R.id.banquet_detail_favorite)
    private TextView mFavoriteTv;
    @ViewInject(R.id.banquet_detail_share)
    private View mShareBtn;
    @ViewInject(R.id.banquet_detail_book)
    private View mBookBtn;

    /**
     * The banquet being shown; it stays null until the extra or the server supplies one, and
     * onClick ignores every tap while it is null.
     */
    private Banquent mBanquent;
    /**
     * Identifier used by both server requests: the "banquet_id" extra wins, then the passed
     * banquet's identifier, else 0.
     */
    private int mBanquetId;
    /**
     * Position of the banquet in the calling list, -1 when not given; it is only echoed back in
     * the favourite broadcast.
     */
    private int mPosition;
    /**
     * True for the seller's read-only preview, which hides favourite and follow and keeps the book
     * button hidden.
     */
    private boolean isPreview;
    private boolean sendAnalysis;
    /**
     * The same list instance is held by mCommentAdapter; showReviews refills it in place and then
     * notifies the adapter, so it must not be replaced by a new list.
     */
    private ArrayList<Review> mReviews = new ArrayList<Review>();
    private CommentAdapter mCommentAdapter;

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.title_activity_banquet_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mBanquent = (Banquent) mIntent.getSerializableExtra("banquet");
        mBanquetId = mIntent.getIntExtra("banquet_id", 0);
        // For example, a passed banquet with identifier 42 and no "banquet_id" extra gives 42;
        // with neither extra the requests go out with 0.
        if (mBanquetId == 0 && mBanquent != null) {
            mBanquetId = mBanquent.getIdentifier();
        }
        mPosition = mIntent.getIntExtra("position", -1);
        isPreview = mIntent.getBooleanExtra("b_preview", false);
        sendAnalysis = mIntent.getBooleanExtra("sendAnalysis", false);

        // The views are only hidden, so their listeners below are still attached but cannot be
        // tapped.
        if (isPreview) {
            mFavoriteTv.setVisibility(View.GONE);
            mFollowBtn.setVisibility(View.GONE);
        }
        mFavoriteTv.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mBookBtn.setOnClickListener(this);
        mFollowBtn.setOnClickListener(this);
        mIntroductionView.setOnClickListener(this);

        mCommentAdapter = new CommentAdapter(mReviews, mContext, ScreenUtils.getWidth(mContext));
        mCommentList.setAdapter(mCommentAdapter);
        // The adapter handles row taps itself.
        mCommentList.setOnItemClickListener(mCommentAdapter);

        // Draws the passed copy right away so the screen is filled while the request runs.
        if (mBanquent != null) {
            showBanquet();
        }
        // A non-null answer replaces mBanquent and redraws everything; a null answer keeps what is
        // shown, and a failure only shows a toast.
        Router.getBanquentModule().theme(mBanquetId, new OneParameterExpression<Banquent>() {
            @Override
            public void action(Banquent banquent) {
                if (banquent != null) {
                    mBanquent = banquent;
                    showBanquet();
                }
            }
        }, new OneParameterExpression<String>() {
            @Override
            public void action(String s) {
                Toast.makeText(mContext, R.string.banquet_detail_load_failed, Toast.LENGTH_SHORT).show();
            }
        });
        // Loaded independently of the banquet; the failure callback is null, so a failed load
        // leaves the comment section as it was.
        Router.getBanquentModule().reviews(mBanquetId, null, REVIEW_COUNT, new OneParameterExpression<Reviews>() {
            @Override
            public void action(Reviews reviews) {
                showReviews(reviews);
            }
        }, null);
    }

    /**
     * Redraws every section from mBanquent; each view is overwritten rather than appended to, and
     * the menu text is rebuilt from scratch, because this runs once for the extra and again for
     * the server copy.
     */
    private void showBanquet() {
        showImages(mBanquent.getImageUrls());
        mTitleTv.setText(mBanquent.getTitle());
        // Type 1 is drawn as an adventure (its own price text, a start date and a lower, upper and
        // ordered capacity); any other type is drawn as exclusive.
        boolean adventure = mBanquent.getTypeId() == 1;
        mTypeTv.setText(adventure ? R.string.adventure_single : R.string.exclusive_single);
        mPriceTv.setText(String.format(getString(adventure ? R.string.banquet_detail_price
                : R.string.banquet_detail_exclusive_price), mBanquent.getPrice()));
        mStatusTv.setText(statusText(BanquentStatus.fromString(mBanquent.getStatus())));
        // An adventure with a start time shows that time; otherwise the site address is used, and
        // with neither the field keeps its earlier text.
        if (adventure && mBanquent.getTime() != null) {
            mDateTv.setText(StrUtil.getInstance(mContext).formatStartDate(mBanquent.getTime()));
        } else if (mBanquent.getSite() != null && mBanquent.getSite().getAddress() != null) {
            mDateTv.setText(mBanquent.getSite().getAddress());
        }
        if (adventure) {
            // Three values in the format's order: lower limit, upper limit, then the number
            // already ordered.
            mCapacityTv.setText(String.format(getString(R.string.banquet_detail_capacity),
                    mBanquent.getDetail().getLowerLimit(), mBanquent.getDetail().getUpperLimit(),
                    mBanquent.getDetail().getOrderCount()));
        } else {
            mCapacityTv.setText(String.format(getString(R.string.banquet_detail_exclusive_capacity),
                    mBanquent.getDetail().getUpperLimit()));
        }
        // Each category becomes one line of "name：dish、dish", so categories Cold (A, B) and Hot
        // (C) give "Cold：A、B" and "Hot：C" on two lines; the newline goes before every category
        // except the first.
        StringBuilder menu = new StringBuilder();
        for (BanquentMenu category : mBanquent.getFormedMenu()) {
            if (menu.length() > 0) {
                menu.append("\n");
            }
            menu.append(category.getCategoryName()).append("：")
                    .append(android.text.TextUtils.join("、", category.getDishes()));
        }
        mMenuTv.setText(menu.toString());
        showHost(mBanquent.getMaster());
        showFavorite();
        showBookButton();
    }

    /**
     * Shown while the banquet can be booked: selling, before its deadline, with places left
     * (adventure) or a day with tables left (exclusive).
     */
    private void showBookButton() {
        BanquentDetail detail = mBanquent.getDetail();
        // Adventures have places left while the upper limit exceeds the order count, for example
        // 10 against 9 but not 10 against 10; exclusive banquets need at least one open day from
        // BanquetOrderActivity.openDays.
        boolean left = mBanquent.getTypeId() == 1 ? detail.getUpperLimit() > detail.getOrderCount()
                : !BanquetOrderActivity.openDays(detail).isEmpty();
        // All four conditions must hold; a missing deadline counts as none, and a deadline equal
        // to now already closes booking because after() is strict.
        boolean canBook = !isPreview && left
                && BanquentStatus.fromString(mBanquent.getStatus()) == BanquentStatus.Selling
                && (mBanquent.getDeadLine() == null || mBanquent.getDeadLine().after(new Date()));
        mBookBtn.setVisibility(canBook ? View.VISIBLE : View.GONE);
    }

    /**
     * Any status not listed maps to an empty string, which blanks the status text.
     */
    private String statusText(BanquentStatus status) {
        switch (status) {
            case Selling:
                return getString(R.string.banquet_detail_selling);
            case SoldOut:
                return getString(R.string.banquet_detail_sold_out);
            case OverTime:
                return getString(R.string.banquet_detail_over_time);
            case End:
                return getString(R.string.banquet_detail_end);
            default:
                return "";
        }
    }

    /**
     * Converts each stored path with ImageUrlUtil.imageUrl and sets a new adapter over those URLs,
     * replacing any adapter from an earlier showBanquet call.
     */
    private void showImages(ArrayList<String> imagePaths) {
        // Final local list, so the adapter and listeners created below keep the URLs of this call.
        final ArrayList<String> imageUrls = new ArrayList<String>();
        for (String path : imagePaths) {
            imageUrls.add(ImageUrlUtil.imageUrl(path));
        }
        mImagePager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Each page is a new ImageView added to the container and returned as its key;
                // isViewFromObject compares identity and destroyItem removes that same view.
                ImageView imageView = new ImageView(BanquetDetailActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView, PhotoUtils.normalImageOptions);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the full-screen viewer at the tapped page with the whole URL list.
                        Intent intent = new Intent(mContext, BigImageActivity.class);
                        intent.putExtra("current_image_index", position);
                        intent.putExtra("cloud_images", imageUrls);
                        startActivity(intent);
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mImagePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The counter is one-based: page index 0 of 3 shows "1/3".
                mImageIndexTv.setText((position + 1) + "/" + imageUrls.size());
            }
        });
        // Sets the counter for the first page before any swipe; with no images it is blank.
        mImageIndexTv.setText(imageUrls.isEmpty() ? "" : "1/" + imageUrls.size());
    }

    /**
     * A null host leaves the host section unchanged; toggleFollow also calls this again to refresh
     * the follow button's label.
     */
    private void showHost(Master master) {
        if (master == null) {
            return;
        }
        // Without a small avatar URL the view keeps whatever image it had.
        if (master.getAvatarURLSmall().isPresent()) {
            ImageLoader.getInstance().displayImage(master.getAvatarURLSmall().get(), mHostAvatar, PhotoUtils.avatarImageOptions);
        }
        // The avatar opens the host's page.
        mHostAvatar.setTag(master);
        mHostAvatar.setOnClickListener(new AttendeeAvatarListener(mContext));
        mHostNameTv.setText(master.getNickName());
        // The score line is only written when the host has a score.
        if (master.getScore() != null) {
            mHostScoreTv.setText(String.format(getString(R.string.banquet_detail_host_score), master.getScore()));
        }
        // The button names the action a tap will perform, so it reads unfollow while the host is
        // followed.
        mFollowBtn.setText(master.getIsFollowing() ? R.string.banquet_detail_unfollow : R.string.banquet_detail_follow);
    }

    private void showFavorite() {
        // The selected state and the text both follow the favourite flag; for example, favourited
        // with count 5 formats 5 into the favourited string.
        mFavoriteTv.setSelected(mBanquent.getIsFavorited());
        mFavoriteTv.setText(String.format(getString(mBanquent.getIsFavorited()
                ? R.string.banquet_detail_favorited : R.string.banquet_detail_favorite), mBanquent.getFavoriteCount()));
    }

    private void showReviews(Reviews reviews) {
        // Cleared first so a repeated call does not duplicate rows.
        mReviews.clear();
        if (reviews.getReviewList() != null) {
            mReviews.addAll(reviews.getReviewList());
        }
        // Prefers the server's total: 20 loaded with a total of 57 shows 57, and without a total
        // the loaded count is shown.
        int total = reviews.getTotalCount() == null ? mReviews.size() : reviews.getTotalCount();
        mCommentTitleTv.setText(String.format(getString(R.string.banquet_detail_comment_count), total));
        mCommentAdapter.notifyDataSetChanged();
        // Resizes the list to fit its rows, after the adapter has been notified so the new rows
        // are measured.
        AdapterViewHeightCalculator.setListViewHeightBasedOnChildren(mCommentList);
    }

    @Override
    public void onClick(View v) {
        // Every branch reads mBanquent, so taps are ignored until a banquet is known.
        if (mBanquent == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.banquet_detail_introduction:
                Intent intent = new Intent(mContext, BanquetDetailDescribeActivity.class);
                intent.putExtra("title", mBanquent.getTitle());
                intent.putExtra("desc", mBanquent.getDetail().getDesc());
                startActivity(intent);
                break;
            case R.id.banquet_detail_favorite:
                toggleFavorite();
                break;
            case R.id.banquet_detail_follow:
                toggleFollow();
                break;
            case R.id.banquet_detail_share:
                share();
                break;
            case R.id.banquet_detail_book:
                // Booking needs a signed-in user; otherwise only the sign-in notice is shown.
                if (!Router.getInstance().getCurrentUser().isPresent()) {
                    notifyLogin(null);
                    break;
                }
                Intent book = new Intent(mContext, BanquetOrderActivity.class);
                book.putExtra("banquet", mBanquent);
                startActivity(book);
                break;
        }
    }

    private void toggleFavorite() {
        if (!Router.getInstance().getCurrentUser().isPresent()) {
            notifyLogin(null);
            return;
        }
        // The request asks for the opposite of the current state; local flag, count and broadcast
        // change only after the server confirms, so not favourited with count 5 becomes favourited
        // with 6, and a failure changes nothing but shows a toast.
        final boolean favorite = !mBanquent.getIsFavorited();
        LambdaExpression onChanged = new LambdaExpression() {
            @Override
            public void action() {
                mBanquent.setFavorited(favorite);
                mBanquent.setFavoriteCount(mBanquent.getFavoriteCount() + (favorite ? 1 : -1));
                showFavorite();
                // The broadcast carries the caller's list position and the new values for
                // BanquetReceiver.
                Intent intent = new Intent(BanquetReceiver.ACTION_COLLECTION_CHANGE);
                intent.putExtra("position", mPosition);
                intent.putExtra("favorite", favorite);
                intent.putExtra("favorite_count", mBanquent.getFavoriteCount());
                sendBroadcast(intent);
            }
        };
        OneParameterExpression<String> onFailure = new OneParameterExpression<String>() {
            @Override
            public void action(String s) {
                Toast.makeText(mContext, R.string.banquet_detail_operation_failed, Toast.LENGTH_SHORT).show();
            }
        };
        if (favorite) {
            Router.getAccountModule().addCollectionBanquet(mBanquent.getIdentifier(), onChanged, onFailure);
        } else {
            Router.getAccountModule().deleteCollectionBanquet(mBanquent.getIdentifier(), onChanged, onFailure);
        }
    }

    private void toggleFollow() {
        // Same pattern as favourites for the host: nothing without a host, sign-in required, then
        // follow or cancelFollowing by the host's user id.
        final Master master = mBanquent.getMaster();
        if (master == null) {
            return;
        }
        if (!Router.getInstance().getCurrentUser().isPresent()) {
            notifyLogin(null);
            return;
        }
        final boolean follow = !master.getIsFollowing();
        LambdaExpression onChanged = new LambdaExpression() {
            @Override
            public void action() {
                // Flips the flag on the banquet's own master object, then redraws the host section
                // from it.
                master.setIsFollowing(follow);
                showHost(master);
            }
        };
        OneParameterExpression<String> onFailure = new OneParameterExpression<String>() {
            @Override
            public void action(String s) {
                Toast.makeText(mContext, R.string.banquet_detail_operation_failed, Toast.LENGTH_SHORT).show();
            }
        };
        if (follow) {
            Router.getSocialModule().follow(master.getUserId(), onChanged, onFailure);
        } else {
            Router.getSocialModule().cancelFollowing(master.getUserId(), onChanged, onFailure);
        }
    }

    /**
     * The share text comes with the startup data, which is loaded first when it is not yet.
     */
    private void share() {
        if (Cache.INSTANCE.initialization != null) {
            showShareDialog();
            return;
        }
        // The dialog opens from this callback once loading finishes.
        Cache.INSTANCE.initialization(new LambdaExpression() {
            @Override
            public void action() {
                showShareDialog();
            }
        });
    }

    private void showShareDialog() {
        String text = null;
        // Checked again because the callback may run without startup data; the banquet title is
        // then used as the text.
        if (Cache.INSTANCE.initialization != null) {
            text = Cache.INSTANCE.initialization.getFeastShareText();
        }
        if (text == null) {
            text = mBanquent.getTitle();
        }
        // For identifier 42 this gives SHARE_HOST followed by "/feast/42".
        String url = SHARE_HOST + SHARE_PATH + mBanquent.getIdentifier();
        // Title, link, text and the cover bytes, which may be null.
        SocialShare.getInstance(this, mRootView).createShareDialog(mBanquent.getTitle(), url, text, coverImageData());
    }

    /**
     * The shown image as JPEG bytes, or null while none has loaded.
     */
    private byte[] coverImageData() {
        // Takes the pager's first child view; with no children there is no image to attach.
        View current = mImagePager.getChildCount() > 0 ? mImagePager.getChildAt(0) : null;
        if (!(current instanceof ImageView)) {
            return null;
        }
        Drawable drawable = ((ImageView) current).getDrawable();
        // A non-bitmap drawable or a bitmap not yet loaded gives null, so the share goes without
        // an image.
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            return null;
        }
        // The bitmap is compressed in memory to JPEG at quality 80.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
