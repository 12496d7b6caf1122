/*
 * Shows one BanquetDisplayFragment page per category of the current city in a ViewPager. The tab
 * strip above it appears only when there is more than one page. getInstance puts the city in the
 * arguments, and onCreateView reads it back through initData. initData fills the inherited title
 * and fragment lists in the same order, and TabsPagerAdapter is then built from them. switchCity
 * removes the old child fragments and rebuilds both lists and a new adapter for another city. The
 * query button opens QueryBanquetActivity with whichever city is current.
 */
package net.briverix.android.briverix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briverix.adapter.TabsPagerAdapter;
import com.briverix.android.briverix.model.Cities;
import com.briverix.view.PagerSlidingTab;

import java.util.ArrayList;

public class MainFragment extends ParentFragment{
    private View mQueryMenu;

    /**
     * City whose pages are shown. It is set from the arguments, then by switchCity, and is passed
     * to the query screen.
     */
    private Cities.City mCurrentCity;
    private ArrayList<Cities.CityCategory> mCityCategories;


    /**
     * The city is kept in the arguments under current_city, which initData reads back.
     */
    public static MainFragment getInstance(Cities.City city){
        MainFragment mainFragment = new MainFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("current_city", city);
        mainFragment.setArguments(bundle);
        return mainFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_main,null);
        mTabs = (PagerSlidingTab) mContentView.findViewById(R.id.main_fragment_tab);
        mViewPager = (ViewPager) mContentView.findViewById(R.id.main_fragment_view_pager);

        mQueryMenu = mContentView.findViewById(R.id.main_fragment_query_button);

        //初始化数据
        initTabsValue();
        // Needs the arguments set by getInstance. The lists must be filled before the adapter
        // below is built from them.
        initData(getArguments());

        mQueryMenu.setOnClickListener(mQueryClickListener);

        mPagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), mFragmentList, mTitleList);
        mViewPager.setAdapter(mPagerAdapter);

        // 设置ViewPager与ViewPagerIndicator
        if (mPagerAdapter.getCount() > 1) {
            mTabs.setViewPager(mViewPager);
            mTabs.setVisibility(View.VISIBLE);
        } else {
            mTabs.setVisibility(View.GONE);
        }
        // Expansion is turned off only once the tabs are bound to a pager.
        if (mTabs != null && mTabs.getViewPager() != null) {
            mTabs.setShouldExpand(false);
        }


        // The activity serves as the resume listener only when it is a MainActivity.
        if(getActivity() instanceof MainActivity){
            mFragmentResumeListener = (FragmentResumeListener) getActivity();
        }
        return mContentView;
    }

    public ViewPager getViewPager(){
        return mViewPager;
    }

    @Override
    protected void initData(Bundle arguments) {
        super.initData(arguments);
        // Clearing first keeps titles and fragments in step if initData runs more than once. Index
        // i of each list belongs to the same category.
        mTitleList.clear();
        mFragmentList.clear();
        mCurrentCity = (Cities.City) arguments.getSerializable("current_city");
        if(mCurrentCity != null ) {
            mCityCategories = mCurrentCity.getCategories();
            Integer cityID = mCurrentCity.getCityId();
            //初始化数据源
            if (mCityCategories != null) {
                for (Cities.CityCategory category : mCityCategories) {
                    mTitleList.add(category.getCategoryName());
                    int categoryId = category.getCategoryId();
                    mFragmentList.add(BanquetDisplayFragment.newInstance(
                            cityID.intValue(),categoryId
                    ));
                }
            }
        }
    }


    /**
     * 切换城市
     * @param city 当前城市
     */
    public void switchCity(Cities.City city){
        // Without a city id no pages can be built, so the current pages stay.
        if(city == null || city.getCityId() == null){
            return;
        }

        // The old pages are removed from the child manager before the lists are cleared, because
        // the transaction needs the fragment references.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        //清空资源
        for(int i=0;i< mFragmentList.size();i++){
            transaction.remove(mFragmentList.get(i));
        }
        // The removal is scheduled rather than run at once. Allowing state loss lets it go through
        // even after the state has been saved.
        transaction.commitAllowingStateLoss();

        mFragmentList.clear();
        mTitleList.clear();

        //初始化数据源
        mCurrentCity = city;
        mCityCategories = mCurrentCity.getCategories();
        Integer cityID = mCurrentCity.getCityId() ;
        if( mCityCategories != null) {
            for (Cities.CityCategory category : mCityCategories) {
                mTitleList.add(category.getCategoryName());
                int categoryId = category.getCategoryId();
                mFragmentList.add(BanquetDisplayFragment.newInstance(
                        cityID.intValue(),categoryId
                ));
            }
        }

        // A new adapter, instead of a notify, makes the pager build its pages from the new lists.
        mPagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), mFragmentList, mTitleList);
        mViewPager.setAdapter(mPagerAdapter);

        // 设置ViewPager与ViewPagerIndicator
        if (mPagerAdapter.getCount() > 1) {
            // This is called before the tabs are bound to the pager again.
            mTabs.resetSelectedPosition();
            mTabs.setViewPager(mViewPager);
            mTabs.setVisibility(View.VISIBLE);
            mTabs.setShouldExpand(false);
        } else {
            mTabs.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener mQueryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The query screen gets whichever city is current when the button is clicked,
            // including one set by switchCity.
            Intent intent = new Intent(mActivityContext, QueryBanquetActivity.class);
            intent.putExtra("current_city", mCurrentCity);
            startActivity(intent);
        }
    };

    public void onRefresh() {
        try{
            // Only the first page is refreshed. An empty list or any other failure is printed and
            // otherwise ignored.
            BanquetDisplayFragment fragment = (BanquetDisplayFragment) mFragmentList.get(0);
            fragment.onRefresh();
        }catch (Throwable t){
            t.printStackTrace();
        }
    }
}
