/*
 * Shows one tab per banquet type of the city passed in the intent, and opens on the tab index also
 * passed in. Types with an id below 3 get a QueryBanquetFragment, id 3 gets a TailorFragment
 * titled "定制", and larger ids are left out. When the city carries no type list, the error view is
 * shown first. Cache is then initialized, and its callback finds the city with the same id, saves
 * it, fills the tab lists and refreshes the pager. A "refresh" flag on a new intent is passed on
 * as message 1 to the Handler given through setTailorHandler.
 */
package net.briverix.android.briverix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.adapter.TabsPagerAdapter;
import com.briverix.android.util.functional.LambdaExpression;
import com.briverix.android.briverix.model.Banquent.BanquentType;
import com.briverix.android.briverix.model.Cities;
import com.briverix.android.briverix.network.Cache;
import com.briverix.utils.CacheUtils;
import com.briverix.view.QuerySlidingTab;

import java.util.ArrayList;

@ContentView(R.layout.activity_query_banquet)
public class QueryBanquetActivity extends BaseActivity{

    @ViewInject(R.id.query_activity_toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.query_activity_tab)
    private QuerySlidingTab mTabs;
    @ViewInject(R.id.query_activity_view_pager)
    private ViewPager mViewPager;
    @ViewInject(R.id.query_activity_net_error_content)
    private LinearLayout mNetErrorContent;

    private Cities.City mCurrentCity;
    private ArrayList<BanquentType> mCityBanquetTypes;

    private TabsPagerAdapter mPagerAdapter;
    private ArrayList<String> mTitleList = new ArrayList<>();
    private ArrayList<Fragment> mFragmentList = new ArrayList<>();

    /**
     * Index of the tab to open first, taken from "current_item" and 0 by default.
     */
    private int currentItem = 0;

    /**
     * Stays null until setTailorHandler is called. Until then, refresh requests in onNewIntent are
     * dropped.
     */
    private Handler tailorHandler = null;

    @Override
    protected void registerViews() {
        if (mIntent != null) {
            mCurrentCity = (Cities.City) mIntent.getSerializableExtra("current_city");
            currentItem = mIntent.getIntExtra("current_item", 0);
        }
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.reserve);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The tab lists are filled before the adapter is built from them. The asynchronous path
        // later adds to these same lists and calls notifyDataSetChanged.
        initTabsValue();
        initData();
        mPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), mFragmentList, mTitleList);
        mViewPager.setAdapter(mPagerAdapter);

        // No pages means the city had no types yet, or only ids above 3, so the error view is
        // shown instead of tabs. The Cache callback switches this back once data arrives.
        if (mPagerAdapter.getCount() >= 1) {
            mTabs.setViewPager(mViewPager);
            mTabs.setVisibility(View.VISIBLE);
            mNetErrorContent.setVisibility(View.GONE);
        } else {
            mTabs.setVisibility(View.GONE);
            mNetErrorContent.setVisibility(View.VISIBLE);
        }
        // Passing false jumps straight to the tab without a scroll animation.
        mViewPager.setCurrentItem(currentItem, false);
    }

    private void initData() {
        mCityBanquetTypes = mCurrentCity.getBanquentTypes();
        if (mCityBanquetTypes != null) {
            for (BanquentType type : mCityBanquetTypes) {
                // Example: types with ids 1, 2, 3 and 4 give three tabs, two query tabs and one
                // "定制" tab, and id 4 is skipped.
                if (type.getBanquetTypeId() < 3) {
                    mTitleList.add(type.getBanquetType());
                    mFragmentList.add(QueryBanquetFragment.getInstance(mCurrentCity, type));
                } else if (type.getBanquetTypeId() == 3) {
                    mTitleList.add("定制");
                    TailorFragment tailor = new TailorFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("banquet_type", type);
                    tailor.setArguments(bundle);
                    mFragmentList.add(tailor);
                }
            }
        } else {
            // The city in the intent has no types, so the whole city list is loaded, and the copy
            // with the same city id replaces it.
            Cache.INSTANCE.initialization(new LambdaExpression() {
                @Override
                public void action() {
                    for (Cities.City city : Cache.INSTANCE.cityList) {
                        if (city.getCityId().equals(mCurrentCity.getCityId())) {
                            mCurrentCity = city;
                            // The refreshed city is saved as JSON, so the saved selection now
                            // includes its types.
                            CacheUtils.saveSelectedCity(new Gson().toJson(mCurrentCity), mContext);
                            // Runs the fill again with the refreshed city. The pager and tabs are
                            // refreshed only after the lists have grown.
                            initData();
                            mPagerAdapter.notifyDataSetChanged();
                            mTabs.setViewPager(mViewPager);
                            mTabs.setVisibility(View.VISIBLE);
                            mNetErrorContent.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    private void initTabsValue() {
        mTabs.setBackgroundColor(getResources().getColor(R.color.white));
        mTabs.setSelectedTextColor(getResources().getColor(R.color.black));
        mTabs.setTextColor(getResources().getColor(R.color.unselected_tab_text_color));
    }

    /**
     * Set from outside this class. The stored handler receives the refresh message in onNewIntent.
     */
    public void setTailorHandler(Handler tailorHandler) {
        this.tailorHandler = tailorHandler;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the "refresh" extra is read from the new intent. The city and tab from the first
        // intent stay as they are.
        boolean isTailorNeedRefresh = intent.getBooleanExtra("refresh", false);
        if (isTailorNeedRefresh && tailorHandler != null) {
            tailorHandler.sendEmptyMessage(1);
        }
    }
}
