/*
 * Shows another user's profile page: a blurred avatar background, a two-page pager with identity
 * and profile details, a self-introduction that can expand, host statistics, a short banquet list,
 * follow and unfollow actions, and a chat entry. registerViews reads the intent and draws at once
 * from a passed PersonInfo. Without one, it shows a loading dialog and draws only the background
 * from the TinyUser. networkStep then fetches the full profile, caches it, redraws through
 * registerViewsByUserInfo and requests banquets, which onNetworkOnSuccess renders. mUserInfo,
 * isFollowing and the reused pager pages are shared by every redraw, click and destroy step.
 */
package net.briverix.android.briverix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.utils.Constants;
import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.briverix.adapter.BanquetListAdapter;
import com.briverix.adapter.ImageViewPagerAdapter;
import com.briverix.android.util.Optional;
import com.briverix.android.util.functional.LambdaExpression;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Banquent.Banquents;
import com.briverix.android.briverix.model.Banquent.PersonHomePage;
import com.briverix.android.briverix.model.Banquent.PersonInfo;
import com.briverix.android.briverix.model.Banquent.Seller;
import com.briverix.android.briverix.model.user.Profile;
import com.briverix.android.briverix.model.user.TinyUser;
import com.briverix.android.briverix.model.user.User;
import com.briverix.android.briverix.network.Router;
import com.briverix.db.DBOpenHelper;
import com.briverix.utils.AdapterViewHeightCalculator;
import com.briverix.utils.AlertDialogUtil;
import com.briverix.utils.BitmapUtil;
import com.briverix.utils.CacheUtils;
import com.briverix.utils.DensityUtil;
import com.briverix.view.ReviewRatingBar;
import com.briverix.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息页面
 */
@ContentView(R.layout.activity_user_information_new)
public class UserInformationActivityNew extends BaseActivity {
    /**
     * Injected by the xUtils ContentView/ViewInject processing, so every view field below is null
     * until that injection has run; registerViews relies on it having happened before it is
     * called.
     */
    @ViewInject(R.id.user_info_toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.user_info_scrollview)
    private ScrollView mScrollView;
    @ViewInject(R.id.user_info_banquet_list)
    private ListView mListView;
    @ViewInject(R.id.user_info_iv)
    private ImageView mPageBgIv;
    @ViewInject(R.id.user_info_viewpager)
    private ViewPager mViewPager;
    @ViewInject(R.id.user_info_dot_content)
    private LinearLayout mDotContent;
    @ViewInject(R.id.user_info_banquet_content)
    private LinearLayout mUserBanquetContent;
    @ViewInject(R.id.user_info_banquet_title_tv)
    private TextView mUserBanquetTitleTv;
    @ViewInject(R.id.user_info_introduce_content)
    private LinearLayout mUserIntroduceContent;
    @ViewInject(R.id.user_info_introduce_tv)
    private TextView mUserIntroduceTv;
    @ViewInject(R.id.expanded_introduce_iv)
    private ImageView mExpandIntroduceIv;
    @ViewInject(R.id.user_info_banquet_empty_content)
    private LinearLayout mUserBanquetEmptyContent;
    @ViewInject(R.id.user_info_banquet_empty_tv)
    private TextView mUserBanquetEmptyTv;
    @ViewInject(R.id.user_info_host_content)
    private LinearLayout mHostContent;
    @ViewInject(R.id.host_divide_line)
    private View mHostDivideLine;
    @ViewInject(R.id.host_banquet_content)
    private LinearLayout mHostBanquetContent;
    @ViewInject(R.id.host_banquet_tv)
    private TextView mHostBanquetTv;
    @ViewInject(R.id.host_comment_content)
    private LinearLayout mHostCommentContent;
    @ViewInject(R.id.host_comment_tv)
    private TextView mHostCommentTv;
    @ViewInject(R.id.host_attend_content)
    private LinearLayout mHostAttendContent;
    @ViewInject(R.id.host_attend_tv)
    private TextView mHostAttendTv;
    @ViewInject(R.id.contact_host_content)
    private RelativeLayout mContactContent;
    @ViewInject(R.id.add_attention_content)
    private RelativeLayout mAddAttentionContent;
    @ViewInject(R.id.add_attention_btn)
    private TextView mAddAttentionBtn;
    @ViewInject(R.id.all_banquet_btn)
    private Button mAllBanquetBtn;
    @ViewInject(R.id.divide_line)
    private View mDivideLine;

    /**
     * Pager pages in fixed slots: index 0 is the avatar/nickname/rating page and index 1 is the
     * profile details page; initViewPagerItem reuses existing slots so repeated redraws never
     * append duplicates.
     */
    private List<View> mViewPagerData = new ArrayList<>();
    private ImageViewPagerAdapter mViewPagerAdapter;
    private BanquetListAdapter mAdapter;
    private TinyUser mTinyUser;

    /**
     * Account id from the "attendee_id" extra; -1 means the extra was absent, which together with
     * no PersonInfo makes the page finish immediately.
     */
    private int mUserId;
    // 所显示的用户信息的对象
    private PersonInfo mUserInfo;
    /**
     * Filled by onNetworkOnSuccess and handed to registerBanquetReceiver, so the same list
     * instance must be kept rather than replaced.
     */
    private ArrayList<Banquent> mBanquetList = new ArrayList<>();
    /**
     * Tracks whether the introduction text is currently showing all lines; toggled only by the
     * expand icon click.
     */
    private boolean isExpanded = false;
    /**
     * Local follow state; seeded from the server value on each redraw and flipped by successful
     * follow or unfollow calls, then compared in onDestroy to decide on a broadcast.
     */
    private boolean isFollowing;
    /**
     * Last avatar URL loaded into the background; starts empty so the first non-empty URL always
     * triggers a load.
     */
    private String mAvatarURLSmall = "";

    @Override
    protected void registerViews() {
        // The toolbar must be installed as the action bar before getSupportActionBar is used on
        // the next line.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // All three extras are optional; missing ones leave the fields null or -1 and the branch
        // at the end decides whether the page can proceed.
        if (mIntent != null) {
            mUserInfo = (PersonInfo) mIntent.getSerializableExtra("user_info");
            mTinyUser = (TinyUser) mIntent.getSerializableExtra("tiny_user");
            mUserId = mIntent.getIntExtra("attendee_id", -1);
        }

        // Adapter wraps the shared page list, so later additions only need notifyDataSetChanged
        // instead of a new adapter.
        mViewPagerAdapter = new ImageViewPagerAdapter(mViewPagerData);
        mViewPager.setAdapter(mViewPagerAdapter);

        mAdapter = new BanquetListAdapter(mContext);
        mListView.setAdapter(mAdapter);
        // The banquet list fades in over 300 ms from getAlphaAnimation when it is first shown.
        mListView.setAnimation(getAlphaAnimation());
        // The banquet adapter handles its own row clicks.
        mListView.setOnItemClickListener(mAdapter);
        mViewPager.setOnPageChangeListener(mPageListener);

        // One shared listener handles every clickable region and dispatches on the view id.
        mHostBanquetContent.setOnClickListener(mClickListener);
        mHostCommentContent.setOnClickListener(mClickListener);
        mHostAttendContent.setOnClickListener(mClickListener);
        mExpandIntroduceIv.setOnClickListener(mClickListener);
        mContactContent.setOnClickListener(mClickListener);
        mAddAttentionContent.setOnClickListener(mClickListener);
        mAllBanquetBtn.setOnClickListener(mClickListener);

        registerBanquetReceiver(mBanquetList);

        // Three start cases: no PersonInfo and no id closes the page; an id only shows a dialog
        // and the avatar background while loading; a full PersonInfo draws immediately and then
        // refreshes from the network.
        if (mUserInfo == null) {
            if (mUserId == -1) {
                finish();
            } else {
                // The dialog stays up until finalizeDialog runs, either at the end of
                // registerViewsByUserInfo or in the network failure branch.
                createDialog();

                registerViewsByTinyUser();
                networkStep();
            }
        } else {
            registerViewsByUserInfo();
            networkStep();
        }
    }

    /**
     * Only the blurred background can be drawn from a TinyUser; everything else waits for the full
     * profile.
     */
    private void registerViewsByTinyUser() {
        if (mTinyUser != null) {
            if (mTinyUser.getAvatarURLSmall().isPresent()) {
                initAvatarBg(mTinyUser.getAvatarURLSmall().get());
            }
        }
    }

    /**
     * Can run twice per visit, once from intent data and once after the fetch, so every section
     * sets both its visible and gone states instead of assuming layout defaults. Does nothing at
     * all, including closing the dialog, when the user object is null.
     */
    private void registerViewsByUserInfo() {
        if (mUserInfo.getUser() != null) {
            User user = mUserInfo.getUser();
            if (user.getAvatarURLSmall().isPresent()) {
                initAvatarBg(user.getAvatarURLSmall().get());
            }

            // Multiplying with light grey darkens the blurred avatar behind the header content.
            mPageBgIv.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
            initViewPagerItem();
            // Must follow initViewPagerItem, because that method may have just appended one or
            // both pages to the backing list.
            mViewPagerAdapter.notifyDataSetChanged();

            String introduce = "";
            // An empty introduction string is treated the same as an absent one and hides the
            // whole introduction block.
            if (user.getProfile().getSelfIntroduction().isPresent() && !user.getProfile().getSelfIntroduction().get().equals("")) {
                mUserIntroduceContent.setVisibility(View.VISIBLE);
                introduce = user.getProfile().getSelfIntroduction().get();
                mUserIntroduceTv.setText(introduce);

                // Estimates the wrapped line count as total single-line text width divided by
                // usable width. For example, a 1080 px screen at density 3 gives 1080 − 90 = 990
                // px; text measuring 2500 px gives ceil(2.53) = 3 lines, which is more than 2 and
                // shows the expand icon.
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int textWidth = dm.widthPixels - DensityUtil.dip2px(mContext, 30);
                int lines = (int) Math.ceil(mUserIntroduceTv.getPaint().measureText(introduce) / textWidth);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mDivideLine.getLayoutParams();

                // With the expand icon visible the divider needs no extra top margin; otherwise a
                // 15 dp gap replaces the icon's space.
                if (lines > 2) {
                    mExpandIntroduceIv.setVisibility(View.VISIBLE);
                    params.topMargin = 0;
                } else {
                    mExpandIntroduceIv.setVisibility(View.GONE);
                    params.topMargin = DensityUtil.dip2px(mContext, 15);
                }
            } else {
                mUserIntroduceContent.setVisibility(View.GONE);
            }

            // Host statistics appear only for users with seller info; the divider above them is
            // shown only when an introduction was shown.
            if (mUserInfo.getSellerInfo() != null) {
                mHostContent.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(introduce) && !introduce.equals("")) {
                    mHostDivideLine.setVisibility(View.VISIBLE);
                } else {
                    mHostDivideLine.setVisibility(View.GONE);
                }

                Seller seller = mUserInfo.getSellerInfo();
                if (seller != null) {
                    // The hosted count and comment count come from the seller, while the attended
                    // count comes from the user.
                    mHostBanquetTv.setText(String.valueOf(seller.getHostCount()));
                    mHostCommentTv.setText(String.valueOf(seller.getComment().getCount()));
                }

                if (mUserInfo.getUser() != null) {
                    mHostAttendTv.setText(String.valueOf(user.getAttendCount()));
                }
            } else {
                mHostContent.setVisibility(View.GONE);
                mHostDivideLine.setVisibility(View.GONE);
            }

            // 当前为登录状态
            if (Router.getInstance().getCurrentUser().isPresent()) {
                // 查看自己的信息时不显示添加关注按钮
                if (!user.getIdentifier().equals(Router.getInstance().getCurrentUser().get().getIdentifier())) {
                    // Each redraw resets the local follow state to the server's value, so a later
                    // fetch overwrites any earlier local toggle.
                    isFollowing = user.getIsFollowing();

                    if (!isFollowing) {
                        mAddAttentionBtn.setText(R.string.add_focus);
                        Drawable drawable = getResources().getDrawable(R.drawable.user_informantion_add_focus);
                        // setCompoundDrawables draws nothing unless bounds are set first, so the
                        // intrinsic minimum size is applied here.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mAddAttentionBtn.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        mAddAttentionBtn.setText(R.string.unfollow);
                        Drawable drawable = getResources().getDrawable(R.drawable.user_informantion_cancel_focus);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mAddAttentionBtn.setCompoundDrawables(drawable, null, null, null);
                    }
                } else {
                    mAddAttentionContent.setVisibility(View.GONE);
                }
            } else {
                mAddAttentionContent.setVisibility(View.GONE);
            }

            // Closes the loading dialog opened in registerViews; reaching this line marks the page
            // as fully drawn from a PersonInfo.
            finalizeDialog();
        }
    }

    /**
     * Fetches the full profile for mUserId. On success with a user, the JSON is cached under the
     * user's identifier, the page is redrawn, and the banquet list is requested. On failure, the
     * page closes only if nothing has been shown yet; a page built from intent data stays open.
     */
    private void networkStep() {
        // The three nulls are optional request arguments left unset; the two callbacks handle
        // success and failure.
        Router.getAccountModule().banquetUserInfo(mUserId, null, null, null,
                new OneParameterExpression<PersonHomePage>() {
                    @Override
                    public void action(PersonHomePage param) {
                        mUserInfo = param.getUserInfo();
                        if (mUserInfo != null && mUserInfo.getUser() != null) {
                            Gson gson = new Gson();
                            // Caches the profile as JSON under the user's identifier before
                            // redrawing, so the cache holds the latest fetched copy.
                            CacheUtils.saveAttendee(gson.toJson(mUserInfo), mUserInfo.getUser().getIdentifier(), mContext);
                            registerViewsByUserInfo();
                            // Banquets are requested only after the profile, because
                            // networkStepAboutBanquet reads the seller info to choose the
                            // endpoint.
                            networkStepAboutBanquet(mUserId);
                        }
                    }
                },
                new OneParameterExpression<String>() {
                    @Override
                    public void action(String param) {
                        // If intent data already drew the page, a failed refresh is ignored and
                        // the older data stays on screen.
                        if (mUserInfo == null) {
                            finalizeDialog();
                            finish();
                        }
                    }
                });
    }

    /**
     * Sellers get their recent hosted banquets; other users get up to 5 banquets they took part
     * in. The flag passed on tells onNetworkOnSuccess which texts to use. No failure callback is
     * given to either request.
     */
    private void networkStepAboutBanquet(int accountId) {
        if (mUserInfo.getSellerInfo() != null) {
            Router.getBanquentModule().recentBanquets(accountId,
                    new OneParameterExpression<Banquents>() {
                        @Override
                        public void action(Banquents param) {
                            onNetworkOnSuccess(param, true);
                        }
                    }, null);
        } else {
            Router.getBanquentModule().themesOfParticipator(accountId, null, 5,
                    new OneParameterExpression<Banquents>() {
                        @Override
                        public void action(Banquents param) {
                            onNetworkOnSuccess(param, false);
                        }
                    }, null);
        }
    }

    private void onNetworkOnSuccess(Banquents param, boolean hasSellerInfo) {
        // Appends to the list shared with the banquet receiver; a null result adds nothing and
        // falls into the empty state below.
        if (param != null) mBanquetList.addAll(param.getBanquentList());
        // A null result or zero items shows the empty block with a host- or guest-specific message
        // and hides the list and the all-banquets button.
        if (param == null || param.getItemCount() == 0) {
            mUserBanquetEmptyContent.setVisibility(View.VISIBLE);
            mUserBanquetEmptyContent.startAnimation(getAlphaAnimation());
            mUserBanquetContent.setVisibility(View.GONE);
            mAllBanquetBtn.setVisibility(View.GONE);
            if (hasSellerInfo) {
                mUserBanquetEmptyTv.setText(R.string.no_book_banquet);
            } else {
                mUserBanquetEmptyTv.setText(R.string.no_attend_banquet);
            }
        } else {
            mUserBanquetEmptyContent.setVisibility(View.GONE);
            mUserBanquetContent.setVisibility(View.VISIBLE);
            // The all-banquets button appears only when there are more than 3 items; it is never
            // hidden again in this branch, so it stays visible once shown.
            if (param.getItemCount() > 3) {
                mAllBanquetBtn.setVisibility(View.VISIBLE);
            }

            if (hasSellerInfo) {
                mUserBanquetTitleTv.setText(String.format(getString(R.string.bookable_banquet_count), param.getItemCount()));
            } else {
                // The guest title is formatted from the user's attended and met counts, not from
                // the number of returned items.
                mUserBanquetTitleTv.setText(String.format(getString(R.string.user_attended_banquet), mUserInfo.getUser().getAttendCount(), mUserInfo.getUser().getMeetCount()));
            }
        }

        // Passes the result with a limit of 3 to the adapter; the list height is then recalculated
        // from its children after the data changes.
        if (param != null) mAdapter.setData(param, 3);
        AdapterViewHeightCalculator.setListViewHeightBasedOnChildren(mListView);
    }

    /**
     * Follows the user; on success updates the local state, shows a centered custom toast,
     * switches the button to its unfollow look and raises the shown follower count by one without
     * refetching.
     */
    public void addAttention(final Integer userId) {
        Router.getSocialModule().follow(userId, new LambdaExpression() {
            @Override
            public void action() {
                isFollowing = true;

                // 关注成功的 Toast
                Toast toast = new Toast(UserInformationActivityNew.this);
                toast.setView(View.inflate(mContext, R.layout.toast_focus_success, null));
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                toast.setGravity(Gravity.CENTER, 0, 0);

                mAddAttentionBtn.setText(R.string.unfollow);
                Drawable drawable = getResources().getDrawable(R.drawable.user_informantion_cancel_focus);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mAddAttentionBtn.setCompoundDrawables(drawable, null, null, null);

                // Only the in-memory count changes; the follower text on pager page 0 is rebuilt
                // from it, so page 0 must already exist.
                mUserInfo.getUser().setFollowerCount(mUserInfo.getUser().getFollowerCount() + 1);
                TextView followText = (TextView) mViewPagerData.get(0).findViewById(R.id.host_guest_attendee_info);
                followText.setText(checkFollowedCollected(mUserInfo.getUser()));
            }
        }, null);
    }

    /**
     * Unfollowing needs confirmation first; only the confirm button triggers the network call, and
     * cancel just closes the dialog.
     */
    public void cancelAttention(final Integer userId) {
        final AlertDialogUtil dialogUtil = AlertDialogUtil.getInstance();
        dialogUtil.createPromptDialog(this, getString(R.string.alert), getString(R.string.cancel_attention_hint));
        dialogUtil.setButtonText(getString(R.string.confirm), getString(R.string.wait_and_think));
        dialogUtil.setOnClickListener(new AlertDialogUtil.OnClickListener() {
            @Override
            public void CancelOnClick() {
                dialogUtil.dismissDialog();
            }

            @Override
            public void ConfirmOnClick() {
                dialogUtil.dismissDialog();

                // Mirrors addAttention: local state false, add-focus look restored and follower
                // count lowered by one in memory.
                Router.getSocialModule().cancelFollowing(userId, new LambdaExpression() {
                    @Override
                    public void action() {
                        isFollowing = false;

                        // 取消关注成功的 Toast
                        Toast toast = new Toast(UserInformationActivityNew.this);
                        toast.setView(View.inflate(mContext, R.layout.toast_cancel_focus_success, null));
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                        toast.setGravity(Gravity.CENTER, 0, 0);

                        mAddAttentionBtn.setText(R.string.add_focus);
                        Drawable drawable = getResources().getDrawable(R.drawable.user_informantion_add_focus);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mAddAttentionBtn.setCompoundDrawables(drawable, null, null, null);

                        mUserInfo.getUser().setFollowerCount(mUserInfo.getUser().getFollowerCount() - 1);
                        TextView followText = (TextView) mViewPagerData.get(0).findViewById(R.id.host_guest_attendee_info);
                        followText.setText(checkFollowedCollected(mUserInfo.getUser()));
                    }
                }, null);
            }
        });
        dialogUtil.showDialog();
    }

    // 初始化 bg
    private void initAvatarBg(String url) {
        if (!TextUtils.isEmpty(url) && !url.equals(mAvatarURLSmall)) {
            // The URL is recorded before loading completes, so a failed load is not retried for
            // the same URL on a later redraw.
            mAvatarURLSmall = url;
            ImageLoader.getInstance().displayImage(mAvatarURLSmall, mPageBgIv, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        // Blurs with radius 20; any exception is printed and the unblurred image
                        // stays displayed.
                        Bitmap blurBitmap = BitmapUtil.fastblur(mContext, loadedImage, 20);
                        mPageBgIv.setImageBitmap(blurBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

    }

    /**
     * ViewPager的切换事件监听
     */
    private android.support.v4.view.ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < mDotContent.getChildCount(); i++) {
                if (i == position) {
                    mDotContent.getChildAt(i).setBackgroundResource(R.drawable.dot_focused);
                } else {
                    mDotContent.getChildAt(i).setBackgroundResource(R.drawable.dot_normal);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * viewpager中的用户信息
     */
    private void initViewPagerItem() {
        if (mUserInfo.getUser() != null) {
            User user = mUserInfo.getUser();

            View userInfoItem = null;
            // An empty list throws on get(0); the exception is swallowed and the null value
            // triggers inflation below.
            try {
                userInfoItem = mViewPagerData.get(0);
            } catch (Throwable e) {}

            if (userInfoItem == null) {
                userInfoItem = getLayoutInflater().inflate(R.layout.user_info_viewpager_item1, null);
                mViewPagerData.add(userInfoItem);

            }

            RoundImageView iconIv = (RoundImageView) userInfoItem.findViewById(R.id.user_icon_iv);
            ImageView masterIv = (ImageView) userInfoItem.findViewById(R.id.master_authentication_iv);
            ImageView exclusiveCookIv = (ImageView) userInfoItem.findViewById(R.id.exclusive_cook_iv);
            TextView nicknameTv = (TextView) userInfoItem.findViewById(R.id.user_nickname_tv);
            ImageView genderIv = (ImageView) userInfoItem.findViewById(R.id.user_gender_iv);
            LinearLayout commentContent = (LinearLayout) userInfoItem.findViewById(R.id.host_comment_content);
            ReviewRatingBar commentRatingBar = (ReviewRatingBar) userInfoItem.findViewById(R.id.host_comment_rating);
            TextView commentScoreTv = (TextView) userInfoItem.findViewById(R.id.host_comment_score);
            TextView followText = (TextView) userInfoItem.findViewById(R.id.host_guest_attendee_info);

            ImageLoader.getInstance().displayImage(user.getAvatarURLSmall().get(), iconIv, PhotoUtils.avatarImageOptions);
            nicknameTv.setText(user.getNickname().get());
            // Only "male" and "female" set an icon; any other value leaves whatever the gender
            // view already shows.
            if (user.getProfile().getGender().equals("male")) {
                genderIv.setImageResource(R.drawable.male);
            } else if (user.getProfile().getGender().equals("female")) {
                genderIv.setImageResource(R.drawable.female);
            }

            // Seller badges and rating are reset to hidden first so that a redraw for a non-seller
            // removes badges from an earlier draw.
            masterIv.setVisibility(View.GONE);
            exclusiveCookIv.setVisibility(View.GONE);
            commentContent.setVisibility(View.GONE);

            if (mUserInfo.getSellerInfo() != null) {
                masterIv.setVisibility(View.VISIBLE);
                Seller seller = mUserInfo.getSellerInfo();
                if (seller.isExclusive()) {
                    exclusiveCookIv.setVisibility(View.VISIBLE);
                }
                // The rating bar and numeric score are both taken from the comment score.
                if (seller.getComment() != null) {
                    commentContent.setVisibility(View.VISIBLE);
                    commentRatingBar.setRating(seller.getComment().getScore().floatValue());
                    commentScoreTv.setText(seller.getComment().getScore().toString());
                }
            }

            followText.setText(checkFollowedCollected(user));


            // 用户资料信息
            View userInfoItem2;

            try {
                userInfoItem2 = mViewPagerData.get(1);
            }catch (Throwable e){
                userInfoItem2 = null;
            }

            if (userInfoItem2 == null) {
                userInfoItem2 = getLayoutInflater().inflate(R.layout.user_info_viewpager_item2, null);
                mViewPagerData.add(userInfoItem2);
            }


            TextView homeTownTv = (TextView) userInfoItem2.findViewById(R.id.home_town_content);
            TextView languageTv = (TextView) userInfoItem2.findViewById(R.id.language_content);

            // Constellation falls back to the confidential text and career to the other text when
            // absent or empty.
            fillUserInfo(userInfoItem2.findViewById(R.id.constellation_content), getString(R.string.constellation), user.getProfile().getConstellation(), getString(R.string.confidential));
            fillUserInfo(userInfoItem2.findViewById(R.id.industry_content), getString(R.string.industry), user.getProfile().getCareer(), getString(R.string.other));

            String languages = user.getProfile().getLanguageStr();
            // The home town view shows the combined age group and location line, not only the
            // location.
            homeTownTv.setText(initAgeLocation(user));

            // A language string of only whitespace counts as empty and shows the confidential
            // text.
            if (!TextUtils.isEmpty(languages.trim())) {
                languageTv.setText(getString(R.string.my_language) + "：" + languages.trim());
            } else {
                languageTv.setText(getString(R.string.my_language) + "：" + getString(R.string.confidential));
            }
        }
    }

    /**
     * user年龄段和归属地
     *
     * @param user
     */
    private String initAgeLocation(User user) {
        Profile profile = user.getProfile();
        if (profile == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        if (profile.getAgeGroup().isPresent() && !profile.getAgeGroup().get().equals("")) {
            builder.append(profile.getAgeGroup().get());
        }
        // The separator is always added; when the age group or location is missing, the final trim
        // removes the stray space.
        builder.append(" ");

        DBOpenHelper openHelper = DBOpenHelper.getmInstance(mContext);
        // Location text comes from the local database by province and city id; an empty result
        // leaves out the location and the people text.
        String location = openHelper.getLocationByIds(profile.getProvinceId(), profile.getCityId());
        if (!location.equals("")) {
            builder.append(location);
            int lengthToDelete = checkLocation(location) + 1;
            builder.delete(builder.length() - lengthToDelete, builder.length());
            builder.append(getString(R.string.people));
        }

        return builder.toString().trim();
    }

    /**
     * Fills one label/value row; an absent or empty value shows the given replacement text
     * instead.
     */
    private void fillUserInfo(View content, String name, Optional<String> info, String replaceInfo) {
        TextView nameTv = (TextView) content.findViewById(R.id.user_detail_title_item);
        nameTv.setText(name + "：");
        TextView contentTv = (TextView) content.findViewById(R.id.user_detail_content_item);
        if (info.isPresent() && !info.get().equals("")) {
            contentTv.setText(info.get());
        } else {
            contentTv.setText(replaceInfo);
        }
    }

    /**
     * Returns the index of the first city_suffix entry whose "、"-separated suffixes include one
     * the string ends with. The earliest entry wins when several match, and -1 is returned for an
     * empty string, a missing array or no match.
     */
    private int checkLocation(String str) {
        // 判断属于哪种归属地
        String[] suffixArr = getResources().getStringArray(R.array.city_suffix);
        if (suffixArr == null || TextUtils.isEmpty(str)) {
            return -1;
        }

        for (int i = 0; i < suffixArr.length; i++) {
            String[] arr = suffixArr[i].split("、");
            for (int j = 0; j < arr.length; j++) {
                if (str.endsWith(arr[j])) {
                    return i;
                }
            }
        }
        return -1;
    }

    // 检查关注和收藏的用户信息
    private String checkFollowedCollected(User user) {
        StringBuilder builder = new StringBuilder();
        if (user.getFollowerCount() != 0) {
            builder.append(String.format(getString(R.string.already_followed), user.getFollowerCount()));
        }
        if (user.getFavoriteCount() != 0) {
            builder.append(" ");
            builder.append(String.format(getString(R.string.already_collected), user.getFavoriteCount()));
        }

        return builder.toString();
    }

    /**
     * A new fade-in animation on each call, going from transparent to opaque over 300 ms, so
     * callers never share animation state.
     */
    private Animation getAlphaAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        return animation;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks do nothing until a PersonInfo with a user is loaded, which covers the id-only
            // loading period.
            if (mUserInfo != null) {
                User user = mUserInfo.getUser();
                final Seller seller = mUserInfo.getSellerInfo();

                if (user == null) {
                    return;
                }

                switch (v.getId()) {
                    case R.id.host_banquet_content:
                        // The hosted list opens only for sellers with at least one hosted banquet
                        // and passes the hosted and sold counts along.
                        if (seller == null || seller.getHostCount() == 0) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setClass(mContext, BanquetListActivity.class);
                        intent.putExtra("banquet_type", BanquetListActivity.TYPE_HOSTED);
                        intent.putExtra("attendee_id", user.getIdentifier());
                        intent.putExtra("banquet_count", seller.getHostCount());
                        intent.putExtra("person_count", seller.getSoldCount());
                        startActivity(intent);
                        break;
                    case R.id.host_comment_content:
                        // The comments page opens only when the seller has comments; it receives
                        // the comment object and the seller's own identifier.
                        if (seller == null || seller.getComment().getCount() == 0) {
                            return;
                        }
                        intent = new Intent();
                        intent.setClass(mContext, BanquetCommentActivity.class);
                        intent.putExtra("banquet_comment", seller.getComment());
                        intent.putExtra("host_id", seller.getIdentifier());
                        startActivity(intent);
                        break;
                    case R.id.host_attend_content:
                        if (user.getAttendCount() != 0) {
                            intent = new Intent();
                            intent.setClass(mContext, BanquetListActivity.class);
                            intent.putExtra("banquet_type", BanquetListActivity.TYPE_ATTENDED);
                            intent.putExtra("attendee_id", user.getIdentifier());
                            intent.putExtra("banquet_count", user.getAttendCount());
                            intent.putExtra("person_count", user.getMeetCount());
                            startActivity(intent);
                        }
                        break;
                    case R.id.expanded_introduce_iv:
                        // Toggles between unlimited lines and 2 lines with an end ellipsis,
                        // switching the icon to match.
                        if (!isExpanded) {
                            mUserIntroduceTv.setMaxLines(Integer.MAX_VALUE);
                            mUserIntroduceTv.requestLayout();
                            mExpandIntroduceIv.setImageResource(R.drawable.pack_up);
                            isExpanded = true;
                        } else {
                            mUserIntroduceTv.setMaxLines(2);
                            mUserIntroduceTv.setEllipsize(TextUtils.TruncateAt.END);
                            mUserIntroduceTv.requestLayout();
                            mExpandIntroduceIv.setImageResource(R.drawable.expand_more);
                            isExpanded = false;
                        }
                        break;
                    case R.id.contact_host_content:
                        // With no chat session, a logged-in app user is logged into chat and
                        // anyone else is asked to log in; this click then ends without opening a
                        // conversation.
                        if (ChatManager.getInstance().getSelfId() == null) {
                            if (Router.getInstance().getCurrentUser().isPresent()) {
                                loginChat();
                            } else {
                                notifyLogin(null);
                            }
                        } else {
                            // The conversation is looked up by mUserId as a string; on success the
                            // room is recorded locally before the chat page opens, titled with the
                            // user's nickname.
                            ChatManager.getInstance().fetchConversationWithUserId(mUserId + "", new AVIMConversationCreatedCallback() {
                                @Override
                                public void done(AVIMConversation avimConversation, AVIMException e) {
                                    if (e == null) {
                                        String conversationId = avimConversation.getConversationId();
                                        ChatManager.getInstance().getRoomsTable().insertRoom(conversationId);
                                        Intent intent = new Intent(mContext, ChatRoomActivity.class);
                                        intent.putExtra(Constants.CONVERSATION_ID, conversationId);
                                        String title = getString(R.string.chat);
                                        if (user != null) {
                                            title = user.getNickname().get();
                                        }
                                        intent.putExtra("chat_title", (title));
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(mContext, R.string.create_conversation_failed, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                        break;
                    case R.id.add_attention_content:
                        // 当前未关注
                        if (!isFollowing) {
                            addAttention(user.getIdentifier());
                        } else {
                            cancelAttention(user.getIdentifier());
                        }
                        break;
                    case R.id.all_banquet_btn:
                        // Sellers open the list with the literal type 88 and no counts; others
                        // open the attended list with attended and met counts.
                        if (seller != null) {
                            intent = new Intent();
                            intent.setClass(mContext, BanquetListActivity.class);
                            intent.putExtra("banquet_type", 88);
                            intent.putExtra("attendee_id", user.getIdentifier());
                            startActivity(intent);
                        } else {
                            intent = new Intent();
                            intent.setClass(mContext, BanquetListActivity.class);
                            intent.putExtra("banquet_type", BanquetListActivity.TYPE_ATTENDED);
                            intent.putExtra("attendee_id", user.getIdentifier());
                            intent.putExtra("banquet_count", user.getAttendCount());
                            intent.putExtra("person_count", user.getMeetCount());
                            startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters both the activity's banquet receiver and the adapter's receiver before the
        // activity is torn down.
        unregisterBanquetReceiver();
        mAdapter.unregisterReceiver();

        // 关注状态有变化时发送广播通知
        if (Router.getInstance().getCurrentUser().isPresent() && mUserInfo != null && mUserInfo.getUser() != null) {
            if (mUserInfo.getUser().getIsFollowing() != isFollowing) {
                Intent intent = new Intent("net.briverix.android.briverix.follow_change");
                intent.putExtra("user_id", mUserInfo.getUser().getIdentifier());
                intent.putExtra("is_following", isFollowing);
                sendBroadcast(intent);
            }
        }
        super.onDestroy();
    }
}
