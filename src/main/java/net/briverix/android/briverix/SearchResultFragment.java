/*
 * Shows a paged list of banquets from a keyword search in one city, or, when opened from a chat, a
 * one-time list to pick a banquet from and send back. getInstance packs the city, filter, keyword
 * and chat flag into arguments, and onCreateView unpacks them. initViews wires the list and starts
 * the first load. networkStep chooses the request, and onNetworkOnSuccess appends the results to
 * mBanquetList, feeds the adapter and decides whether pull-to-load stays on. The sort, filter and
 * keyword setters each restart from the first page, and onItemClick maps a tapped row back to
 * mBanquetList.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.Constants;
import com.briverix.adapter.BanquetListAdapter;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Banquent.Banquents;
import com.briverix.android.briverix.model.Banquent.CityFilter;
import com.briverix.android.briverix.model.Banquent.SellerStatus;
import com.briverix.android.briverix.model.Cities;
import com.briverix.android.briverix.model.user.TinyUser;
import com.briverix.android.briverix.network.Router;
import com.briverix.utils.StrUtil;
import com.briverix.view.RefreshAndInitListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultFragment extends ChildFragment implements RefreshAndInitListView.MyListViewListener, AdapterView.OnItemClickListener {

    private BanquetListAdapter mAdapter;

    private LinearLayout mEmptyContent;

    private TextView mEmptyBanquetTv;

    private Cities.City mCurrentCity;

    private ArrayList<Banquent> mBanquetList = new ArrayList<>();

    private RefreshAndInitListView mListView;

    private ProgressBar mProgressBar;

    // 分页查询的游标, -1表示查询结束
    private Integer nextCursor;

    private CityFilter mFilter;

    private String mSort;

    private String mKeyword;

    // 是否源自聊天
    private boolean fromChat = false;

    /**
     * Makes the chat-specific request happen only on the first networkStep; every later refresh or
     * load-more goes through the keyword search.
     */
    private boolean mFirstEnter = true;

    /**
     * The keys written here are the ones onCreateView reads back; the city and the filter travel
     * as Serializable values.
     */
    public static SearchResultFragment getInstance(Cities.City city, CityFilter cityFilter, String keyWord, boolean fromChat) {
        SearchResultFragment instance = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("current_city", city);
        bundle.putSerializable("city_filter", cityFilter);
        bundle.putString("key_word", keyWord);
        bundle.putBoolean("search_chat", fromChat);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without arguments the fields keep their defaults: fromChat stays false and the city,
        // filter and keyword stay null.
        if (null != bundle) {
            mCurrentCity = (Cities.City) bundle.getSerializable("current_city");
            mFilter = (CityFilter) bundle.getSerializable("city_filter");
            mKeyword = bundle.getString("key_word");
            fromChat = bundle.getBoolean("search_chat", false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void networkStep(final boolean bRefresh) {
        // A refresh drops the cursor and the collected list, so the next request starts from the
        // first page. The progress bar shows until a success or failure callback hides it.
        if (bRefresh) {
            nextCursor = null;
            mBanquetList.clear();
            // The rows shown go with the list that onItemClick indexes, also when this fails.
            mAdapter.setData(new Banquents());
            mProgressBar.setVisibility(View.VISIBLE);
        }
        // From chat, the first load picks its source by seller status. An approved seller with a
        // current user gets their own recent banquets, and anyone else gets the public themes of
        // the city. Both are single lists, so load-more is switched off after onNetworkOnSuccess
        // has set it.
        if (fromChat && mFirstEnter) {
            mFirstEnter = false;
            /* 只有认证过的商家,才需要获取自己的主题列表 */
            if (Router.getInstance().getSellerStatus().isPresent() && Router.getInstance().getSellerStatus().get().getApplyStatus() == SellerStatus.ApplyStatus.passed) {
                if (Router.getInstance().getCurrentUser().isPresent()) {
                    Router.getBanquentModule().recentBanquets(Router.getInstance().getCurrentUser().get().getIdentifier(), new OneParameterExpression<Banquents>() {
                        @Override
                        public void action(Banquents banquents) {
                            onNetworkOnSuccess(bRefresh, banquents);
                            mListView.setPullLoadEnable(false);
                        }
                    }, new OneParameterExpression<String>() {
                        @Override
                        public void action(String s) {
                            onNetworkOnFailure();
                        }
                    });
                }
            } else {
                Router.getBanquentModule().themesOfPublic(nextCursor, 20, mCurrentCity.getCityId(), null, false, false, false, false, false, new OneParameterExpression<Banquents>() {
                    @Override
                    public void action(Banquents banquents) {
                        onNetworkOnSuccess(bRefresh, banquents);
                        mListView.setPullLoadEnable(false);
                    }
                }, new OneParameterExpression<String>() {
                    @Override
                    public void action(String s) {
                        onNetworkOnFailure();
                    }
                });
            }
        } else {
            // Normal path: a keyword search in the current city with the chosen sort and filter,
            // 20 per page starting at nextCursor. Load-more then follows what onNetworkOnSuccess
            // decides.
            Router.getBanquentModule().themesOfSearch(mKeyword, nextCursor, 20, mCurrentCity.getCityId(), null, mSort, mFilter, 0, new OneParameterExpression<Banquents>() {
                @Override
                public void action(Banquents banquents) {
                    onNetworkOnSuccess(bRefresh, banquents);
                }
            }, new OneParameterExpression<String>() {
                @Override
                public void action(String s) {
                    onNetworkOnFailure();
                }
            });
        }
    }

    private void onNetworkOnSuccess(Boolean bRefresh, Banquents banquents) {
        // Results are appended in arrival order, so mBanquetList stays index-aligned with the
        // adapter rows. setData replaces those rows on a refresh and addData extends them on
        // load-more.
        mBanquetList.addAll(banquents.getBanquentList());
        nextCursor = banquents.getNextCursor();
        if (bRefresh) {
            mProgressBar.setVisibility(View.GONE);
            mAdapter.setData(banquents);

            // The empty notice is only updated on a refresh; a load-more that returns nothing
            // leaves the current rows and notice as they are.
            if (banquents.getBanquentList() == null || banquents.getBanquentList().size() == 0) {
                mEmptyContent.setVisibility(View.VISIBLE);
                mEmptyBanquetTv.setText(R.string.search_no_data);
            } else {
                mEmptyContent.setVisibility(View.GONE);
            }
        } else {
            mAdapter.addData(banquents);
        }
        // Load-more stays on only while the server gives a real cursor and a full page. For
        // example, cursor 40 with 20 rows keeps it on, while 12 rows or a cursor of -1 turns it
        // off.
        if (nextCursor == -1 || banquents.getBanquentList().size() < 20)
            mListView.setPullLoadEnable(false);
        else
            mListView.setPullLoadEnable(true);
    }

    private void onNetworkOnFailure() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        mContentView = inflater.inflate(R.layout.fragment_query_result, null);
        mListView = (RefreshAndInitListView) mContentView.findViewById(R.id.query_banquet_list_view);

        mProgressBar = (ProgressBar) mContentView.findViewById(R.id.query_progressbar);
        mEmptyContent = (LinearLayout) mContentView.findViewById(R.id.query_result_empty_content);
        mEmptyBanquetTv = (TextView) mContentView.findViewById(R.id.banquet_search_notice_tv);
        mAdapter = new BanquetListAdapter(mActivityContext);
        mAdapter.setRefresh(true);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Pull-to-refresh is off, so refreshes come only from the sort, filter and keyword
        // setters. Load-more stays off until a first full page arrives.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setListViewListener(this);
        // Paired with unregisterBanquetReceiver in onDestroy; it is given the same list that the
        // adapter rows mirror.
        registerBanquetReceiver(mBanquetList);
        // The first page is requested as soon as the views exist.
        networkStep(true);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (null != mAdapter) {
            // Row positions run one ahead of mBanquetList indexes, so position 1 maps to index 0,
            // the first banquet.
            Banquent banquent = mBanquetList.get(position - 1);
            Intent banquetIntent = new Intent();

            // Opened from chat, the choice goes back to the caller as a map of link fields with
            // RESULT_OK, and the host activity finishes. Otherwise the banquet detail screen opens
            // with the banquet as an extra.
            if (fromChat) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put(Constants.BanquetLinkTitle, banquent.getTitle());
                hashMap.put(Constants.BanquetLinkUrl, banquent.getIdentifier() + "");
                hashMap.put(Constants.BanquetLinkCover, banquent.getSurfaceImageUrl());
                // Type 1 adds the price with the price_unit string and the formatted start time.
                // Type 2 adds the price with the exclusive_price_unit string and the site address.
                // Other types send only the title, the identifier as text and the cover.
                switch (banquent.getTypeId()) {
                    case 1:
                        hashMap.put(Constants.BanquetLinkDescription, banquent.getPrice() + getString(R.string.price_unit));
                        hashMap.put(Constants.BanquetLinkSubtitle, StrUtil.getInstance(mActivityContext).formatStartDate(banquent.getTime()));
                        break;
                    case 2:
                        hashMap.put(Constants.BanquetLinkDescription, banquent.getPrice() + getString(R.string.exclusive_price_unit));
                        hashMap.put(Constants.BanquetLinkSubtitle, banquent.getSite().getAddress());
                    default:
                        break;
                }
                banquetIntent.putExtra("banquet_info", hashMap);
                getActivity().setResult(Activity.RESULT_OK, banquetIntent);
                getActivity().finish();
            } else {
                banquetIntent.putExtra("banquet", banquent);
                banquetIntent.setClass(mActivityContext, BanquetDetailActivity.class);
                startActivity(banquetIntent);
            }
        }
    }

    @Override
    public void setSort(String sort) {
        // Each setter stores its value and then reloads from the first page, so rows found with
        // the old criteria are cleared.
        mSort = sort;
        onRefresh();
    }

    @Override
    public void setFilter(CityFilter filter) {
        mFilter = filter;
        onRefresh();
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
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
        unregisterBanquetReceiver();
        super.onDestroy();
    }
}
