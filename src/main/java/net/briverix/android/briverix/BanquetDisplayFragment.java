/*
 * Loads one city-and-category feed in cursor-driven pages through Router and shows it in a list
 * with a header view. initViews wires the list, the swipe layout and the failure view, then starts
 * the first load. Pull-down, failure taps and the first load all call networkStep(true), which
 * clears the cursor and replaces both header and adapter data. onLoadMore calls
 * networkStep(false), which appends the page after the cursor saved from the previous answer.
 * mNextCursor is the state shared between calls, and a cursor of -1 turns load-more off.
 */
package net.briverix.android.briverix;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;

import com.briverix.adapter.BanquetAdapter;
import com.briverix.android.briverix.model.Banquent.Banquents;
import com.briverix.android.briverix.network.Router;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.view.BanquetHeadView;
import com.briverix.view.RefreshAndInitListView;

/**
 * The published banquets of one category of a city, 20 a page, newest page appended at the end,
 * under the feed header (banners, recommended banquets, topics, followed and hot sellers) that
 * comes with the first page.
 */
public class BanquetDisplayFragment extends ChildFragment
        implements RefreshAndInitListView.MyListViewListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Sent as the count of every page request, first or later.
     */
    private static final int PAGE_SIZE = 20;

    private int mCityId;
    private int mCategoryId;
    /**
     * Null asks for the first page; after each answer it holds the cursor the server returned, and
     * -1 means no further page.
     */
    private Integer mNextCursor;

    private SwipeRefreshLayout mRefreshLayout;
    private RefreshAndInitListView mListView;
    private View mFailureContent;
    private View mEmptyContent;
    private BanquetAdapter mAdapter;
    private BanquetHeadView mHeadView;

    /**
     * The argument keys put here must match those read in onCreate.
     */
    public static BanquetDisplayFragment newInstance(int cityId, int categoryId) {
        BanquetDisplayFragment fragment = new BanquetDisplayFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("city_id", cityId);
        bundle.putInt("category_id", categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key reads as 0 rather than failing.
        mCityId = getArguments().getInt("city_id");
        mCategoryId = getArguments().getInt("category_id");
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        mContentView = inflater.inflate(R.layout.fragment_banquet_display, null);
        mRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.banquet_display_refresh);
        mListView = (RefreshAndInitListView) mContentView.findViewById(R.id.banquet_display_list);
        mFailureContent = mContentView.findViewById(R.id.banquet_display_failure_content);
        mEmptyContent = mContentView.findViewById(R.id.banquet_display_empty_content);

        mHeadView = new BanquetHeadView(mActivityContext);
        // Added before setAdapter, which older ListView versions require of header views; the
        // false flag keeps the header from acting as a clickable item.
        mListView.addHeaderView(mHeadView, null, false);
        mAdapter = new BanquetAdapter(mActivityContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
        // The swipe layout does the pull to refresh.
        mListView.setPullRefreshEnable(false);
        // Load-more stays off until an answer reports a next cursor other than -1.
        mListView.setPullLoadEnable(false);
        mListView.setListViewListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        mFailureContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkStep(true);
            }
        });

        // Setting the spinner in code does not fire onRefresh, so the first load is started
        // directly on the next line.
        mRefreshLayout.setRefreshing(true);
        networkStep(true);
    }

    /**
     * A failed first page shows the failure view, which retries when tapped; a failed further
     * page leaves the list as it is, with its footer to try again.
     */
    @Override
    public void networkStep(final boolean bRefresh) {
        if (bRefresh) {
            // Clearing the cursor makes the request start again from the first page.
            mNextCursor = null;
        }
        Router.getBanquentModule().themesOfPublic(mNextCursor, PAGE_SIZE, mCityId, mCategoryId,
                false, false, false, false, false,
                new OneParameterExpression<Banquents>() {
                    @Override
                    public void action(Banquents banquents) {
                        mRefreshLayout.setRefreshing(false);
                        mFailureContent.setVisibility(View.GONE);
                        if (bRefresh) {
                            // The header's sliding rows must not let the tabs' pager take their drags.
                            mHeadView.setViewPager(((MainFragment) getParentFragment()).getViewPager());
                            mHeadView.setData(mActivityContext, banquents);
                            mAdapter.setData(banquents);
                        } else {
                            mAdapter.addData(banquents);
                        }
                        // Decided from the adapter's total after merging, so an empty further page
                        // does not show the empty view over earlier items.
                        mEmptyContent.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                        mNextCursor = banquents.getNextCursor();
                        // For example, a next cursor of 40 keeps the footer active, while -1
                        // switches it off.
                        mListView.setPullLoadEnable(mNextCursor != -1);
                    }
                }, new OneParameterExpression<String>() {
                    @Override
                    public void action(String error) {
                        mRefreshLayout.setRefreshing(false);
                        if (bRefresh) {
                            // Hidden so that a stale empty view does not stay under the failure
                            // view.
                            mEmptyContent.setVisibility(View.GONE);
                            mFailureContent.setVisibility(View.VISIBLE);
                        } else {
                            // The cursor is left unchanged, so the next load-more asks for the
                            // same page again.
                            mListView.stopLoadMore();
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        networkStep(true);
    }

    @Override
    public void onLoadMore() {
        networkStep(false);
    }

    @Override
    public void onDestroy() {
        // The adapter exists only once initViews has run, so it may still be null when the
        // fragment is destroyed.
        if (mAdapter != null) {
            mAdapter.unregisterReceiver();
        }
        super.onDestroy();
    }
}
