/*
 * Shows a paged list of banquets for one city, narrowed by a filter and an optional sort.
 * getInstance packs the city, filter and an optional first page into the arguments, and
 * onCreateView reads them back into fields. initViews sets up the list and either shows that first
 * page or fetches one with networkStep. networkStep(true) clears everything and reloads from the
 * first page, while networkStep(false) appends the page after nextCursor. setSort and setFilter
 * lead to a reload, and load-more leads to an append. mBanquetList gathers every loaded banquet
 * and is the list handed to registerBanquetReceiver.
 */
package net.briverix.android.briverix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briverix.adapter.BanquetAdapter;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Banquent.Banquents;
import com.briverix.android.briverix.model.Banquent.CityFilter;
import com.briverix.android.briverix.model.Cities;
import com.briverix.android.briverix.network.Router;
import com.briverix.view.RefreshAndInitListView;

import java.util.ArrayList;

/**
 * 筛选结果列表
 */
public class QueryResultFragment extends ChildFragment implements
		RefreshAndInitListView.MyListViewListener {

	private RefreshAndInitListView mListView;// xlistview的声明
	private BanquetAdapter mAdapter;// 适配器
	private ArrayList<Banquent> mBanquetList = new ArrayList<>();// 宴会列表
	/**
	 * Null asks the server for the first page, and -1 from the server is treated as the end of the
	 * list.
	 */
	private Integer nextCursor;// 下一页指针
	private Cities.City mCurrentCity;// 宴会所在城市
	// 筛选的条件
	private CityFilter mFilter;
	// 排序的条件
	private String mSort;

	// ListView为空时显示的view
	private LinearLayout mEmptyContent;
	private TextView mEmptyBanquetTv;

	private ProgressBar mProgressBar;// 请求数据的时候的LoadingBar

	private Banquents mBanquets;

	/**
	 * 
	 * @param city
	 *            城市对象
	 * @param cityFilter
	 *            筛选对象
	 * @param banquents
	 *            第一页的宴会列表对象
	 */
	public static QueryResultFragment getInstance(Cities.City city,
			CityFilter cityFilter, Banquents banquents) {
		// The three values go in as Serializable under the keys read back in onCreateView.
		// banquents may be null, and then initViews fetches the first page itself.
		QueryResultFragment fragment = new QueryResultFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("current_city", city);
		bundle.putSerializable("city_filter", cityFilter);
		bundle.putSerializable("banquet_list", banquents);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mSort is not stored in the arguments, so it stays null until setSort is called.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mCurrentCity = (Cities.City) bundle.getSerializable("current_city");
			mFilter = (CityFilter) bundle.getSerializable("city_filter");
			mBanquets = (Banquents) bundle.getSerializable("banquet_list");

		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void networkStep(final boolean bRefresh) {
		// A refresh resets the cursor so the request starts at the first page, shows the loading
		// bar, and empties the accumulated list before the new page arrives.
		if (bRefresh) {
			nextCursor = null;
			mProgressBar.setVisibility(View.VISIBLE);
			mBanquetList.clear();
		}
		// Asks for 20 items from nextCursor for the city, using the current sort and filter. The
		// page size of 20 matches the full-page check below.
		Router.getBanquentModule().themesOfQuery(nextCursor, 20,
				mCurrentCity.getCityId(), null, mSort, mFilter, 0, 0, 0, 0, 0,
				new OneParameterExpression<Banquents>() {

					@Override
					public void action(Banquents banquents) {
						mBanquetList.addAll(banquents.getBanquentList());
						nextCursor = banquents.getNextCursor();
						// Only a refresh hides the loading bar and replaces the adapter data, so
						// the empty view is decided on the first page alone. Load-more appends to
						// the adapter.
						if (bRefresh) {
							mProgressBar.setVisibility(View.GONE);
							mAdapter.setData(banquents);
							if (banquents.getBanquentList() == null
									|| banquents.getBanquentList().size() == 0) {
								mEmptyContent.setVisibility(View.VISIBLE);
								mEmptyBanquetTv
										.setText(R.string.no_book_banquet);
							} else {
								mEmptyContent.setVisibility(View.GONE);
							}
						} else {
							mAdapter.addData(banquents);
						}

						// Load-more stays on only when the server returned a cursor other than -1
						// and a full page. For example, 20 items with cursor 40 keeps it on, while
						// 13 items turns it off.
						if (nextCursor != -1
								&& banquents.getBanquentList().size() >= 20) {
							mListView.setPullLoadEnable(true);
						} else {
							mListView.setPullLoadEnable(false);
						}
					}

				}, new OneParameterExpression<String>() {
					@Override
					public void action(String obj) {
						// On failure only the bar is hidden, and the list and cursor keep their
						// previous values.
						mProgressBar.setVisibility(View.GONE);
					}
				});
	}

	@Override
	protected void initViews(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_query_result, null);
		mListView = (RefreshAndInitListView) mContentView
				.findViewById(R.id.query_banquet_list_view);
		mProgressBar = (ProgressBar) mContentView
				.findViewById(R.id.query_progressbar);
		mEmptyContent = (LinearLayout) mContentView
				.findViewById(R.id.query_result_empty_content);
		mEmptyBanquetTv = (TextView) mContentView
				.findViewById(R.id.banquet_search_notice_tv);

		mAdapter = new BanquetAdapter(mActivityContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
		// Pull-to-refresh is off, so reloads come only from setSort or setFilter.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setListViewListener(this);
		// The receiver gets the same list instance that networkStep fills and clears.
		registerBanquetReceiver(mBanquetList);

		// A non-empty passed page is shown without a request. Here load-more turns on if either
		// the cursor is not -1 or the total exceeds 20; for example, cursor -1 with a total of 35
		// still enables it.
		if (mBanquets != null && mBanquets.getItemCount() != 0) {
			mAdapter.setData(mBanquets);
			mBanquetList.addAll(mBanquets.getBanquentList());
			nextCursor = mBanquets.getNextCursor();
			if (nextCursor != -1 || mBanquets.getTotalCount() > 20) {
				mListView.setPullLoadEnable(true);
			}
		} else {
			networkStep(true);
		}

	}

	/**
	 * 设置排序条件
	 * 
	 */
	@Override
	public void setSort(String sort) {
		this.mSort = sort;
		// Changing the sort reloads from the first page, and setFilter does the same.
		onRefresh();

	}

	/**
	 * 设置筛选条件
	 * 
	 */
	@Override
	public void setFilter(CityFilter cityFilter) {
		this.mFilter = cityFilter;
		onRefresh();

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
		// Releases the receivers set up in initViews. The adapter check covers the case where the
		// views were never built.
		unregisterBanquetReceiver();
		if (mAdapter != null) {
			mAdapter.unregisterReceiver();
		}
		super.onDestroy();
	}
}
