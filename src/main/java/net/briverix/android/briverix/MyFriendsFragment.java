/*
 * Builds a two-tab friends screen, with "my attention" at index 0 and "my fans" at index 1, on top
 * of ParentFragment's title and fragment lists. Each tab is a list fragment created with its index
 * and with this fragment as the listener that rewrites its tab text. Selecting a tab refreshes
 * that tab's list.
 */
package net.briverix.android.briverix;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MyFriendsFragment extends ParentFragment implements MyFriendsListFragment.UpdateFriendListener {
    private static int needRefreshIndex = -1;

    public static MyFriendsFragment getInstance() {
        MyFriendsFragment fragment = new MyFriendsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The array order gives each list fragment the index passed to newInstance and the tab it
     * reports through updateCount.
     */
    private int[] mTitleRes = {R.string.my_attention, R.string.my_fans};

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent call has to run first, because it provides mContentView and mTabs, which are
        // used below.
        super.onCreateView(inflater, container, savedInstanceState);
        mTabs.setOnPageChangeListener(onPageChangeListener);
        return mContentView;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        for (int i = 0; i < mTitleRes.length; i++) {
            mTitleList.add(getString(mTitleRes[i]));
            mFragmentList.add(MyFriendsListFragment.newInstance(i, this));
        }
    }

    /**
     * Refreshes only the first tab, "my attention".
     */
    public void onRefresh() {
        if (mFragmentList != null && mFragmentList.size() > 0) {
            MyFriendsListFragment fragment = (MyFriendsListFragment) mFragmentList.get(0);
            if (fragment != null) {
                fragment.onRefresh();
            }
        }
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The cast holds because initData fills every page with a MyFriendsListFragment.
            MyFriendsListFragment fragment = (MyFriendsListFragment) mPagerAdapter.getItem(position);
            fragment.onRefresh();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void updateCount(int position, String text) {
        mTabs.updateTabText(position, text);
    }
}
