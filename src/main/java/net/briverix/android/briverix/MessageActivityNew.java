/*
 * Runs a three-page message screen (chat, dynamic, notification) in a ViewPager under a sliding
 * tab strip. The notification page reports back through listener callbacks: it asks for the unread
 * dot on tab 2, opens the bottom delete bar and reports how many items are selected. The bar's
 * cancel, select-all and delete controls then call back into that same page. registerViews sets up
 * the toolbar, then styles the tabs, then builds the pages. Leaving page 2 or pressing back while
 * the bar is shown always cancels delete mode first.
 */
package net.briverix.android.briverix;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.adapter.TabsPagerAdapter;
import com.briverix.android.util.functional.LambdaExpression;
import com.briverix.android.briverix.network.Router;
import com.briverix.view.PagerSlidingMsgTab;

import java.util.ArrayList;

@ContentView(R.layout.activity_tab)
public class MessageActivityNew extends BaseActivity implements NotificationListFragment.CheckNewMsgListener, NotificationListFragment.ShowDeleteListener, View.OnClickListener, ViewPager.OnPageChangeListener {
    @ViewInject(R.id.tabs_toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.tabs_tab)
    private PagerSlidingMsgTab mTabs;
    @ViewInject(R.id.tabs_view_pager)
    private ViewPager mViewPager;

    @ViewInject(R.id.choose_delete_notification_content)
    private RelativeLayout mDelNotificationContent;
    @ViewInject(R.id.cancel_delete_tv)
    private TextView mCancelDelTv;
    @ViewInject(R.id.select_all_notification_tv)
    private TextView mSelectAllTv;
    @ViewInject(R.id.delete_notification_btn)
    private Button mDeleteBtn;
    @ViewInject(R.id.already_select_count_tv)
    private TextView mSelectCountTv;

    /**
     * Page references are kept so menu actions, tab callbacks and the delete bar can call into
     * each page directly.
     */
    private NotificationListFragment mNotificationListFragment;
    private ChatListFragment mChatListFragment;
    private DynamicFragment mDynamicFragment;
    /**
     * Each of the four bar animations is loaded once in initData and reused every time the bar is
     * shown or hidden.
     */
    private Animation mShowDelContentAnimation;
    private Animation mHideDelContentAnimation;
    private Animation mHideDelBtnAnimation;
    private Animation mShowDelBtnAnimation;

    private ArrayList<Fragment> mFragmentList = new ArrayList<>();
    private ArrayList<String> mTitleList = new ArrayList<>();
    private TabsPagerAdapter mPagerAdapter;

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(this.getString(R.string.msg_page));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Tab styling must come before initData, which attaches the pager to the tab strip.
        initTapsValue();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.already_read, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // "Mark all read" marks banquet messages read on the server and clears chat unread state
        // locally at once, without waiting for the server reply.
        if (item.getItemId() == R.id.menu_all_read) {
            networkStep();
            if (mChatListFragment != null) {
                mChatListFragment.clearUnread();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void initTapsValue() {
        mTabs.setIndicatorColor(Color.WHITE);
        mTabs.setDividerColor(getResources().getColor(R.color.toolbar));
        mTabs.setBackgroundColor(getResources().getColor(R.color.toolbar));
        // The underline is 1 dp and the indicator 2 dp, each converted to whole pixels for the
        // current screen density.
        mTabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                        .getDisplayMetrics()));
        mTabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
                        .getDisplayMetrics()));
        mTabs.setSelectedTextColor(Color.WHITE);
        mTabs.setTextColor(getResources().getColor(R.color.unselected_tab_text_color));
        // The activity's own page-change callbacks are registered with the tab strip, not with the
        // pager.
        mTabs.setOnPageChangeListener(this);
    }

    private void initData() {
        mShowDelContentAnimation = AnimationUtils.loadAnimation(this, R.anim.show_delete_content);
        mHideDelContentAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_delete_content);
        mShowDelBtnAnimation = AnimationUtils.loadAnimation(this, R.anim.show_del_button);
        mHideDelBtnAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_del_button);

        // The add order fixes the page indexes: chat is 0, dynamic is 1 and notification is 2.
        // Titles below must follow the same order, and index 2 is hard-coded in checkNewMsg and
        // onPageSelected.
        mChatListFragment = ChatListFragment.getInstance();
        mFragmentList.add(mChatListFragment);

        mDynamicFragment = DynamicFragment.getInstance();
        mFragmentList.add(mDynamicFragment);

        mNotificationListFragment = NotificationListFragment.getInstance(this, this);
        mFragmentList.add(mNotificationListFragment);

        mTitleList.add(getString(R.string.chat));
        mTitleList.add(getString(R.string.dynamic));
        mTitleList.add(getString(R.string.notification));

        mPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), mFragmentList, mTitleList);
        // A limit of 2 with three pages keeps every page created from any position, so the stored
        // fragment references stay attached to live pages.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mPagerAdapter);
        mTabs.setViewPager(mViewPager);

        mCancelDelTv.setOnClickListener(this);
        mSelectAllTv.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
    }

    private void networkStep() {
        // Only the success callback is given. When it runs, the notification list reloads and
        // every tab's unread tag is removed.
        Router.getMessageModule().markBanquetMsgAsRead(null, new LambdaExpression() {
            @Override
            public void action() {
                mNotificationListFragment.onRefresh();
                mTabs.clearUnreadTags();
            }
        }, null);
    }

    @Override
    public void checkNewMsg(boolean hasNewMsg) {
        if (hasNewMsg) {
            // Index 2 is the notification tab.
            mTabs.showUnreadTag(2);
        } else {
            mTabs.removeUnreadTag(2);
        }
    }

    @Override
    public void showDeleteContent() {
        // The bar is only opened when it is fully hidden. The select-all label is reset so the
        // toggle in onClick starts again from "select all".
        if (mDelNotificationContent.getVisibility() != View.VISIBLE && mDeleteBtn.getVisibility() != View.VISIBLE) {
            mSelectAllTv.setText(R.string.select_all);
            mDelNotificationContent.setVisibility(View.VISIBLE);
            mDeleteBtn.setVisibility(View.VISIBLE);
            mDelNotificationContent.startAnimation(mShowDelContentAnimation);
            mDeleteBtn.startAnimation(mShowDelBtnAnimation);
        }
    }

    @Override
    public void fetchDelCount(int count) {
        // The count is put into the formatted string; for example, 3 selected shows that count and
        // enables the delete button, while 0 disables it.
        mSelectCountTv.setText(String.format(getString(R.string.already_choose_deldte_count), count));
        if (count == 0) {
            mDeleteBtn.setEnabled(false);
        } else {
            mDeleteBtn.setEnabled(true);
        }
    }

    /**
     * The hide animations run first. Visibility becomes GONE only 500 ms later, so the views stay
     * visible while they animate out. The list fragment is told to delete only while it reports
     * being visible to the user; a cancel always reaches it, since leaving its tab hides it first.
     */
    private void hideDeleteContent(boolean isDeleted) {
        if (mDelNotificationContent.getVisibility() != View.GONE && mDeleteBtn.getVisibility() != View.GONE) {
            mDelNotificationContent.startAnimation(mHideDelContentAnimation);
            mDeleteBtn.startAnimation(mHideDelBtnAnimation);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDelNotificationContent.setVisibility(View.GONE);
                    mDeleteBtn.setVisibility(View.GONE);
                }
            }, 500);
            if (mNotificationListFragment != null && (!isDeleted || mNotificationListFragment.getUserVisibleHint())) {
                if (isDeleted) {
                    mNotificationListFragment.deleteNotifications();
                } else {
                    mNotificationListFragment.cancelDelete();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_delete_tv:
                hideDeleteContent(false);
                break;
            case R.id.select_all_notification_tv:
                if (mNotificationListFragment != null && mNotificationListFragment.getUserVisibleHint()) {
                    // The label text itself holds the toggle state. It is compared with both
                    // string resources, and each branch flips the label to the other one.
                    if (mSelectAllTv.getText().equals(getString(R.string.select_all))) {
                        mNotificationListFragment.selectAll();
                        mSelectAllTv.setText(R.string.unselect_all);
                    } else if (mSelectAllTv.getText().equals(getString(R.string.unselect_all))) {
                        mNotificationListFragment.unSelectAll();
                        mSelectAllTv.setText(R.string.select_all);
                    }
                }
                break;
            case R.id.delete_notification_btn:
                hideDeleteContent(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the delete bar shows, back only cancels delete mode; a second press then leaves
        // the screen.
        if (mDelNotificationContent.getVisibility() == View.VISIBLE || mDeleteBtn.getVisibility() == View.VISIBLE) {
            hideDeleteContent(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any page other than the notification page cancels delete mode.
        if (position != 2) {
            hideDeleteContent(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
