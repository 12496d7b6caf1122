/*
 * Base for fragments that show child fragments as swipeable pages under a tab strip. Subclasses
 * fill mFragmentList and mTitleList. onCreateView inflates the tab layout, styles the strip, then
 * builds a TabsPagerAdapter over both lists, so the lists must be filled by that point. The strip
 * is shown only when there is more than one page, and a registered FragmentResumeListener is
 * called on every resume.
 */
package net.briverix.android.briverix;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briverix.adapter.TabsPagerAdapter;
import com.briverix.view.PagerSlidingTab;

import java.util.ArrayList;

public abstract class ParentFragment extends BaseFragment {
    protected ViewPager mViewPager = null;
    protected PagerSlidingTab mTabs = null;
    protected TabsPagerAdapter mPagerAdapter = null;
    protected ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
    protected ArrayList<String> mTitleList = new ArrayList<String>();

    protected FragmentResumeListener mFragmentResumeListener;

    public interface FragmentResumeListener {
        void onViewCreated();
    }

    public void setmFragmentResumeListener(FragmentResumeListener mFragmentResumeListener) {
        this.mFragmentResumeListener = mFragmentResumeListener;
    }

    @Override
    public boolean isParent() {
        // Counts as a parent only with two or more child pages.
        return mFragmentList.size() > 1;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fires on every resume, not only the first.
        if (mFragmentResumeListener != null) {
            mFragmentResumeListener.onViewCreated();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class is reused as it is, which skips the tab and pager
        // setup.
        mContentView = super.onCreateView(inflater, container, savedInstanceState);
        if (mContentView != null) {
            return mContentView;
        }

        mContentView = inflater.inflate(R.layout.fragment_tabs, null);
        mTabs = (PagerSlidingTab) mContentView.findViewById(R.id.tabs_fragment_tab);
        mViewPager = (ViewPager) mContentView.findViewById(R.id.tabs_fragment_view_pager);

        // Strip styling runs once mTabs is found and before the pager is attached.
        initTabsValue();

        // 这两边分别为FragmentPagerAdapter 和ViewPager 关联 设置Tab 最重要的部分
        mPagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), mFragmentList,
                mTitleList);
        // Pages are added through this fragment's child fragment manager, so they are nested
        // inside it.
        mViewPager.setAdapter(mPagerAdapter);
        // With a single page the strip is hidden and never bound to the pager.
        if (mPagerAdapter.getCount() > 1) {
            mTabs.setViewPager(mViewPager);
            mTabs.setVisibility(View.VISIBLE);
        } else {
            mTabs.setVisibility(View.GONE);
        }

        if (getActivity() instanceof MainActivity) {
            // Inside MainActivity the activity becomes the resume listener, replacing any listener
            // set earlier; the cast requires MainActivity to implement the interface.
            mFragmentResumeListener = (FragmentResumeListener) getActivity();
        }

        return mContentView;
    }

    protected void initTabsValue() {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        mTabs.setIndicatorColor(Color.WHITE);
        mTabs.setDividerColor(getResources().getColor(R.color.toolbar));
        mTabs.setBackgroundColor(getResources().getColor(R.color.toolbar));
        // 1 dp here and 2 dp below are converted to pixels with the screen's display metrics.
        mTabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                dm));

        /*
        * 设置Tab Indicator的高度
        */
        mTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                dm));

        /*
        * 设置Tab标题文字的正常状态颜色
        */
        mTabs.setSelectedTextColor(Color.WHITE);
        mTabs.setTextColor(getResources().getColor(R.color.unselected_tab_text_color));

    }
}
