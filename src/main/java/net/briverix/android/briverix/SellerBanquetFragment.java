/*
 * Hosts the seller's banquet lists as three swipeable tabs (published, drafts, unpublished) plus a
 * floating menu for creating new drafts. onCreateView builds one list fragment per tab, wires the
 * pager and tab strip, sets up the menu buttons from the seller's permissions and registers a
 * local broadcast receiver. onDestroyView removes that receiver. The receiver jumps to a tab when
 * a banquet is published, sent to auditing or unpublished. Creating a draft asks the server for
 * it, broadcasts a refresh for the drafts tab and then opens the matching editor.
 */
package net.briverix.android.briverix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.briverix.adapter.TabsPagerAdapter;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Banquent.Banquents;
import com.briverix.android.briverix.model.user.UserItem;
import com.briverix.android.briverix.network.Router;
import com.briverix.view.PagerSlidingTab;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SellerBanquetFragment extends ParentFragment {

    /**
     * 需要做刷新的页面索引
     */
    private static int needRefreshIndex = -1;
    private FloatingActionMenu mAddMenu = null;
    private FloatingActionButton mExclusiveButton = null;
    private FloatingActionButton mAdventureButton = null;
    /**
     * Read from resources in onCreateView; resetActionMenuBackground is the method that writes
     * such a color into the menu.
     */
    private int mBackgroundColor;
    /**
     * Tab order comes from this array: index 0 is published, 1 drafts and 2 unpublished. The
     * broadcast receiver switches tabs by the indexes 0 and 2.
     */
    private int[] mTitleRes = {R.string.published, R.string.drafts, R.string.unpublished};

    public static SellerBanquetFragment getInstance() {
        return new SellerBanquetFragment();
    }

    private SellerBanquetListFragment mSoldBanquetFragment;

    private SellerBanquetListFragment mEditingBanquetFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_selller_banquet, null);
        mViewPager = (ViewPager) mContentView.findViewById(R.id.seller_banquet_view_pager);
        // Titles and pages are added in the same loop so their positions line up. A rebuilt view
        // starts them again, so the tabs are not doubled.
        mTitleList.clear();
        mFragmentList.clear();
        // Each list fragment is created with its tab index i, matching the title added at the same
        // position.
        for (int i = 0; i < mTitleRes.length; i++) {
            mTitleList.add(getString(mTitleRes[i]));
            mFragmentList.add(SellerBanquetListFragment.newInstance(i));
        }
        mBackgroundColor = getResources().getColor(R.color.bg_action_menu);
        mPagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), mFragmentList, mTitleList);
        mViewPager.setAdapter(mPagerAdapter);
        mTabs = (PagerSlidingTab) mContentView.findViewById(R.id.seller_banquet_tabs);
        initButton();
        initTabsValue();
        mTabs.setViewPager(mViewPager);
        mTabs.setOnPageChangeListener(onPageChangeListener);
        // Only a MainActivity host is taken as the resume listener; under any other host the
        // listener is not set here.
        if (getActivity() instanceof MainActivity) {
            mFragmentResumeListener = (ParentFragment.FragmentResumeListener) getActivity();
        }
        // Registered here and removed in onDestroyView, so the receiver lives only as long as the
        // view.
        registerReceiver();

        return mContentView;
    }

    /**
     * Returns true when it used the back press to close an open menu; false leaves the press to
     * the host.
     */
    public boolean onBackPressed() {
        if (mAddMenu != null && mAddMenu.isOpened()) {
            mAddMenu.close(true);
            return true;
        }
        return false;
    }

    private void initButton() {
        mAddMenu = (FloatingActionMenu) mContentView.findViewById(R.id.seller_banquent_multiple_actions);
        mAddMenu.setClosedOnTouchOutside(true);

        mExclusiveButton = (FloatingActionButton) mContentView.findViewById(R.id.create_exclusive_banquet);
        mAdventureButton = (FloatingActionButton) mContentView.findViewById(R.id.create_adventure_banquet);

        // Both buttons get a listener of the same class, which tells them apart by view id.
        mExclusiveButton.setOnClickListener(new FloatButtonListener());
        mAdventureButton.setOnClickListener(new FloatButtonListener());

        // 控制菜单按钮的显示
        // 如果商家权限不完全, 那么控制菜单按钮的显示
        if (Router.getInstance().getUserInfo().isPresent()) {
            UserItem user = Router.getInstance().getUserInfo().get();
            if (user.isSeller()) {
                // Permission 2 shows the exclusive button and permission 1 the adventure button;
                // each button is hidden when its permission is missing. Without user info, or for
                // a user who is not a seller, both keep the visibility set in the layout.
                ArrayList<Integer> permissions = user.getSeller().getPermissions();
                // 检查是否有vip权限
                if (permissions.contains(2)) {
                    mExclusiveButton.setVisibility(View.VISIBLE);
                } else {
                    mExclusiveButton.setVisibility(View.GONE);
                }

                // 检查是否有新首权限
                if (permissions.contains(1)) {
                    mAdventureButton.setVisibility(View.VISIBLE);
                } else {
                    mAdventureButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 创建一个vip类型的专属主题草稿
     */
    public void createExclusiveDraft() {
        // The draft is sent with an empty title, and no failure callback is passed.
        Banquent b = new Banquent();
        b.setTitle("");
        Router.getBanquentModule().createExclusiveDraft(b, new OneParameterExpression<Banquents>() {
            @Override
            public void action(Banquents banquents) {
                // The screen was left before the draft came back: there is nothing to refresh or
                // open from.
                if (getActivity() == null) {
                    return;
                }
                // 进入编辑草稿界面之前发广播连同tag标签通知刷新草稿箱界面
                Intent broadIntent = new Intent("net.briverix.android.refresh.seller.banquet");
                // The drafts tab is told to refresh before the editor opens, so the new draft is
                // listed on return. This action differs from the three that this fragment's own
                // receiver listens to.
                broadIntent.putExtra("refresh_tab", "draft");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadIntent);

                // The editor gets the banquet from the server response rather than the local
                // object b.
                Banquent banquent = banquents.getBanquent();
                Intent intent = new Intent(getActivity(), EditExclusiveBanquetActivity.class);
                intent.putExtra("banquet", banquent);
                startActivity(intent);
            }
        }, null);
    }

    /**
     * 创建一个新首类型的专属主题草稿
     */
    private void createAdventureDraft() {
        // Same flow as createExclusiveDraft, but it goes through the adventure request and opens
        // EditBanquetActivity.
        Banquent b = new Banquent();
        b.setTitle("");
        Router.getBanquentModule().createAdventureDraft(b, new OneParameterExpression<Banquents>() {
            @Override
            public void action(Banquents banquents) {
                // The screen was left before the draft came back: there is nothing to refresh or
                // open from.
                if (getActivity() == null) {
                    return;
                }
                // 进入编辑草稿界面之前发广播连同tag标签通知刷新草稿箱界面
                Intent broadIntent = new Intent("net.briverix.android.refresh.seller.banquet");
                broadIntent.putExtra("refresh_tab", "draft");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadIntent);

                Banquent banquent = banquents.getBanquent();
                Intent intent = new Intent(getActivity(), EditBanquetActivity.class);
                intent.putExtra("banquet", banquent);
                startActivity(intent);
            }
        }, null);
    }

    private void registerReceiver() {
        // Without an attached activity nothing is registered; unRegisterReceiver has the same
        // guard.
        Context context = getActivity();
        if (context != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("net.briverix.android.briverix.auditing");
            intentFilter.addAction("net.briverix.android.briverix.publish");
            intentFilter.addAction("net.briverix.android.briverix.cancel.publish");
            broadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }

    private void resetActionMenuBackground(int color) {
        if (mAddMenu != null) {
            try {
                // Writes the color straight into the menu's private mBackgroundColor field by
                // reflection. If the field is missing or cannot be set, the stack trace is printed
                // and the menu keeps its color.
                Field mField = FloatingActionMenu.class.getDeclaredField("mBackgroundColor");
                mField.setAccessible(true);
                mField.set(mAddMenu, color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 页面切换监听事件
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // needRefreshIndex is static, so all instances share it. When the selected page
            // matches it, that page is refreshed once and the marker is reset to -1, so switching
            // back later does not refresh again.
            if (SellerBanquetFragment.needRefreshIndex == position) {
                ((SellerOrderListFragment) (mPagerAdapter.getItem(needRefreshIndex))).onRefresh();
                SellerBanquetFragment.needRefreshIndex = -1;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private class FloatButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The menu closes after any click, including one whose id matches neither button.
            switch (view.getId()) {
                case R.id.create_exclusive_banquet:
                    createExclusiveDraft();
                    break;
                case R.id.create_adventure_banquet:
                    createAdventureDraft();
                    break;
                default:
                    break;
            }
            mAddMenu.close(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view is torn down, matching the registration in onCreateView.
        unRegisterReceiver();
        super.onDestroyView();
    }

    private void unRegisterReceiver() {
        Context context = getActivity();
        if (context != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            broadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * 广播接收者
     */
    protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Publishing switches to the published tab at index 0, while auditing and cancelled
            // publishing both switch to the unpublished tab at index 2.
            if (intent.getAction().equals("net.briverix.android.briverix.publish")) {
                mViewPager.setCurrentItem(0);
            } else if (intent.getAction().equals("net.briverix.android.briverix.auditing")) {
                mViewPager.setCurrentItem(2);
            } else if (intent.getAction().equals("net.briverix.android.briverix.cancel.publish")) {
                mViewPager.setCurrentItem(2);
            }
        }
    };
}
