/*
 * Lists banquets in one of three modes: a keyword search, the current user's recent banquets (used
 * when opened from chat by a seller whose application has passed), or public banquets of the
 * selected city. Each successful request stores its mode in loadMode, and both the list's
 * load-more callback and the time-range tabs dispatch on that value to repeat the same kind of
 * request. The requests share mDataList, mNextCursor and filterType, and getRange turns filterType
 * into the matching time range from mConditions. Tapping a row either returns a banquet link map
 * to the caller (chat mode) or opens the detail screen.
 */
package net.briverix.android.briverix;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.avoscloud.leanchatlib.utils.Constants;
import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Banquent.BanquentDetail;
import com.briverix.android.briverix.model.Banquent.BanquentStatus;
import com.briverix.android.briverix.model.Banquent.Banquents;
import com.briverix.android.briverix.model.Banquent.SellerStatus;
import com.briverix.android.briverix.model.Cities;
import com.briverix.android.briverix.model.Conditions;
import com.briverix.android.briverix.network.Router;
import com.briverix.utils.CacheUtils;
import com.briverix.utils.OSUtil;
import com.briverix.utils.StrUtil;
import com.briverix.view.RefreshAndInitListView;
import com.briverix.view.SlidingTab;

import java.util.ArrayList;
import java.util.HashMap;

@ContentView(R.layout.activity_banquet_search)
public class BanquetSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.banquet_search_toolbar)
    private Toolbar mToolbar;
    /**
     * setData stores the given list reference, so the adapter and mDataList share one list, and
     * clearing mDataList empties the adapter once it is notified.
     */
    private ResultAdapter mAdapter;
    /**
     * A plain, non-editable TextView that acts as the search box; tapping it opens the keyword
     * screen instead of accepting typed text.
     */
    private TextView mEditor;
    private RecyclerView mRecyclerView;
    /**
     * Row positions reported by this list are one ahead of the adapter index, which is why
     * onItemClick subtracts one.
     */
    @ViewInject(R.id.banquet_search_list_view)
    private RefreshAndInitListView mListview;
    @ViewInject(R.id.search_progressbar)
    private ProgressBar mPbar;
    @ViewInject(R.id.search_result_empty_layout)
    private View mSearchPlaceHolder;
    @ViewInject(R.id.banquet_search_notice_tv)
    private TextView mSearchNoticeTv;
    /**
     * Time-range tabs; they stay hidden until searchConditions returns, and each tab's view tag
     * holds its Integer index.
     */
    @ViewInject(R.id.time_range_container)
    private SlidingTab mTimeRangeContainer;
    /**
     * Shown only after the user's own banquets load, and hidden again once a keyword search
     * starts.
     */
    @ViewInject(R.id.host_default_search_notice_tv)
    private TextView mHostNotice;

    // data attr
    private Cities.City mCurrentCity;
    /**
     * Assigned only inside success callbacks, so a failed request leaves the previous mode in
     * place.
     */
    private int loadMode = 0; // 0: search, 1: myBanquet, 2: 当前城市宴会.
    /**
     * Stays null until searchConditions succeeds; while it is null, no hot words are passed on and
     * getRange returns null.
     */
    private Conditions mConditions;
    /**
     * Stays null until the first successful load, and may be the same list object the response
     * returned.
     */
    private ArrayList<Banquent> mDataList;
    /**
     * Null asks for the first page; after a response, null or -1 means there is no further page.
     * Both a tab change and a new keyword reset it to null.
     */
    private Integer mNextCursor;
    /**
     * Index into mConditions.getRange(); it starts at the second tab and is set to 0 when a new
     * keyword arrives.
     */
    private int filterType = 1; // index of the selected time range
    private boolean fromChat = false;
    /**
     * Null or empty makes requestSearch do nothing.
     */
    private String mFilterString; // 用户本地状态，搜索条件临时变量
    private final int KEY_WORD_REQ = 10004;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // setElevation exists only from API 21, so older devices skip it.
        if (OSUtil.getAPILevel() >= Build.VERSION_CODES.LOLLIPOP) {
            mToolbar.setElevation(0.0f);
        }
        // Load-more is turned on only after a page reports a further cursor, and refresh stays
        // off, so onRefresh below never needs a body.
        mListview.setPullLoadEnable(false);
        mListview.setPullRefreshEnable(false);
        mListview.setOnItemClickListener(this);
        mAdapter = new ResultAdapter();
        mListview.setAdapter(mAdapter);
        mToolbar.setTitle("");
        mEditor = new TextView(mContext);
        mEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mEditor.setGravity(Gravity.CENTER_VERTICAL);
        mEditor.setTextColor(Color.GRAY);
        mEditor.setText(R.string.input_banquet_name);
        mEditor.setSingleLine();
        mEditor.setEllipsize(TextUtils.TruncateAt.END);
        mEditor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BanquetSearchKeywordActivity.class);
                if (mConditions != null) {
                    intent.putStringArrayListExtra("hot_words", mConditions.getHots());
                }
                // The chosen keyword comes back through onActivityResult under the same request
                // code.
                startActivityForResult(intent, KEY_WORD_REQ);
            }
        });
        // The text view fills the toolbar, which stands in for the title cleared just above.
        mToolbar.addView(mEditor, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initTabsValue();
        mListview.setListViewListener(new RefreshAndInitListView.MyListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Repeats whichever request last succeeded; the flag true makes search and city
                // requests append to the list instead of replacing it.
                switch (loadMode) {
                    case 0:
                        requestSearch(true);
                        break;
                    case 1:
                        requestMyBanquet();
                        break;
                    case 2:
                        requestCurrentCityData(true);
                        break;
                }
            }
        });
        fromChat = mIntent.getBooleanExtra("search_chat", false);
        // The chat path needs a present seller status with ApplyStatus passed; any other case,
        // including plain launches, loads the search conditions and the city list.
        if (fromChat && Router.getInstance().getSellerStatus().isPresent() && Router.getInstance().getSellerStatus().get().getApplyStatus() == SellerStatus.ApplyStatus.passed) {
            requestMyBanquet();
        } else {
            // 调用底层接口
            Router.getBanquentModule().searchConditions(10, new OneParameterExpression<Conditions>() {
                @Override
                public void action(Conditions conditions) {
                    // The callback may arrive after the activity closes, so views and state are
                    // touched only while it is still running.
                    if (!isFinishing()) {
                        mConditions = conditions;
                        mTimeRangeContainer.setVisibility(View.VISIBLE);
                        ArrayList<Conditions.TimeRange> rangeList = conditions.getRange();
                        // With a null or empty range list, the tabs become visible but get no
                        // titles and no city list is requested.
                        if (rangeList != null && rangeList.size() != 0) {
                            // mConditions is already set here, so getRange can use it; with three
                            // ranges and filterType 1, the request carries the second range's
                            // value.
                            requestCurrentCityData(false);
                            ArrayList<String> list = new ArrayList<String>();
                            for (Conditions.TimeRange timeRange : rangeList) {
                                list.add(timeRange.key);
                            }
                            mTimeRangeContainer.setTitle(list);
                            // Highlights the tab at filterType, which is still 1 unless a keyword
                            // search has already changed it.
                            mTimeRangeContainer.resetSelectedPosition(filterType);
                        }
                    }
                }
            }, null);
        }
    }

    protected void initTabsValue() {
        mTimeRangeContainer.setIndicatorColor(Color.BLACK);
        mTimeRangeContainer.setDividerColor(getResources().getColor(R.color.white));
        mTimeRangeContainer.setBackgroundColor(getResources().getColor(R.color.white));
        // 设置下划线的高度(dip)
        mTimeRangeContainer.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        // 设置指示器Indicator的高度
        mTimeRangeContainer.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        // 设置选中Tab文字的颜色
        mTimeRangeContainer.setSelectedTextColor(Color.BLACK);
        mTimeRangeContainer.setTextColor(getResources().getColor(R.color.unselected_tab_text_color));
        // 设置Tab不自动填充满屏幕
        mTimeRangeContainer.setShouldExpand(false);
        mTimeRangeContainer.setTextListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must be an Integer index set by SlidingTab, otherwise this cast throws.
                filterType = (Integer) v.getTag();
                mTimeRangeContainer.resetSelectedPosition(filterType);
                // Resetting the cursor and clearing the shared list makes the next request start
                // again from the first page.
                mNextCursor = null;
                if (mDataList != null) {
                    mDataList.clear();
                    mAdapter.notifyDataSetChanged();
                }

                // Every mode re-requests with load-more off, except requestMyBanquet, which
                // appends to the list that was just cleared.
                switch (loadMode) {
                    case 0:
                        requestSearch(false);
                        break;
                    case 1:
                        requestMyBanquet();
                        break;
                    case 2:
                        requestCurrentCityData(false);
                        break;
                }


            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty body: calls to overridePendingTransition on this activity have no effect.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read without a null check, so a RESULT_OK from the keyword screen must carry an
        // intent.
        if (requestCode == KEY_WORD_REQ && resultCode == RESULT_OK) {
            mFilterString = data.getStringExtra("key_word");
            mEditor.setText(mFilterString);
            mEditor.setTextColor(Color.WHITE);
            mNextCursor = null;
            // A new keyword always selects the first time range.
            filterType = 0;
            // On the chat path the tabs were never shown, so the conditions are fetched here.
            // Unlike the callback in registerViews, this one does not check isFinishing and does
            // not request city data.
            if (mTimeRangeContainer.getVisibility() != View.VISIBLE) {
                Router.getBanquentModule().searchConditions(10, new OneParameterExpression<Conditions>() {
                    @Override
                    public void action(Conditions conditions) {
                        mConditions = conditions;
                        mTimeRangeContainer.setVisibility(View.VISIBLE);
                        mTimeRangeContainer.resetSelectedPosition(filterType);
                        ArrayList<Conditions.TimeRange> rangeList = conditions.getRange();
                        if (rangeList != null && rangeList.size() != 0) {
                            ArrayList<String> list = new ArrayList<String>();
                            for (Conditions.TimeRange timeRange : rangeList) {
                                list.add(timeRange.key);
                            }
                            mTimeRangeContainer.setTitle(list);
                        }
                    }
                }, null);
            } else {
                mTimeRangeContainer.resetSelectedPosition(filterType);
            }
            mHostNotice.setVisibility(View.GONE);
            mListview.setPullLoadEnable(false);
            // Clearing the list and setting it on the adapter removes old rows before the search
            // runs; a null list gives the adapter a count of 0.
            if (mDataList != null) {
                mDataList.clear();
            }
            mAdapter.setData(mDataList);
            // If mConditions is still null at this point, getRange returns null and the search is
            // sent without a time range.
            requestSearch(false);
        }
    }

    /**
     * Uses the default city unless the cache holds a selected city as JSON, which Gson then parses
     * into a City.
     */
    private Cities.City getCurrentCity() {
        Cities.City currentCity = new Cities().getDefaultCityInstance();
        String cityString = CacheUtils.getSelectedCity(mContext);
        if (cityString != null) {
            currentCity = new Gson().fromJson(cityString, Cities.City.class);
        }
        return currentCity;
    }

    /**
     * Results are appended to any existing list, and the cursor is never sent, so each call asks
     * for the same recent set; load-more therefore stays off. Without a current user, no request
     * is made.
     */
    private void requestMyBanquet() {
        showLoading(true);
        if (Router.getInstance().getCurrentUser().isPresent()) {
            Router.getBanquentModule().recentBanquets(Router.getInstance().getCurrentUser().get().getIdentifier(), new OneParameterExpression<Banquents>() {
                        @Override
                        public void action(Banquents banquents) {
                            // The mode is set only after the response arrives.
                            loadMode = 1;
                            // The first load takes the response list as-is, and later loads append
                            // to it.
                            if (mDataList == null) {
                                mDataList = banquents.getBanquentList();
                            } else {
                                mDataList.addAll(banquents.getBanquentList());
                            }
                            showLoading(false);
                            if (mDataList != null && mDataList.size() != 0) {
                                // The notice and the new data appear only when the list has items.
                                mHostNotice.setVisibility(View.VISIBLE);
                                mAdapter.setData(mDataList);
                                mNextCursor = banquents.getNextCursor();
                                // The request takes no cursor, so a further page would repeat
                                // this one.
                                mListview.setPullLoadEnable(false);
                            }
                        }
                    }, new OneParameterExpression<String>() {
                        @Override
                        public void action(String s) {
                            showLoading(false);
                        }
                    }
            );
        }
    }

    /**
     * Once the list holds items, the list is shown and the flag is ignored; only an empty list
     * switches between the spinner (true) and the empty placeholder (false).
     */
    private void showLoading(boolean showLoading) {
        if (mDataList == null || mDataList.size() == 0) {
            mListview.setVisibility(View.GONE);
            if (showLoading) {
                mPbar.setVisibility(View.VISIBLE);
                mSearchPlaceHolder.setVisibility(View.GONE);
            } else {
                mPbar.setVisibility(View.GONE);
                mSearchPlaceHolder.setVisibility(View.VISIBLE);
            }
        } else {
            mListview.setVisibility(View.VISIBLE);
            mPbar.setVisibility(View.GONE);
            mSearchPlaceHolder.setVisibility(View.GONE);
        }
    }

    /**
     * The city is read from the cache once and then kept in mCurrentCity for later pages.
     */
    private void requestCurrentCityData(boolean bLoadMore) {
        if (mCurrentCity == null) {
            mCurrentCity = getCurrentCity();
        }
        showLoading(true);

        // Asks for 20 items starting at mNextCursor, filtered by the city id and the selected time
        // range.
        Router.getBanquentModule().themesOfPublic(mNextCursor, 20, mCurrentCity.getCityId(), 0, getRange(), new OneParameterExpression<Banquents>() {
            @Override
            public void action(Banquents banquents) {
                loadMode = 2;
                // A fresh load replaces the list, while load-more appends to it, which assumes an
                // earlier page already set mDataList.
                if (!bLoadMore) {
                    mDataList = banquents.getBanquentList();
                } else {
                    mDataList.addAll(banquents.getBanquentList());
                }
                if (mDataList != null && mDataList.size() != 0) {
                    mAdapter.setData(mDataList);
                    mNextCursor = banquents.getNextCursor();
                    // Example: a next cursor of 40 turns load-more on, while -1 or null turns it
                    // off.
                    if (mNextCursor != null && mNextCursor != -1) {
                        mListview.setPullLoadEnable(true);
                    } else {
                        mListview.setPullLoadEnable(false);
                    }
                } else {
                    // These placeholder settings match what showLoading(false) below applies to an
                    // empty list.
                    mSearchPlaceHolder.setVisibility(View.VISIBLE);
                    mListview.setVisibility(View.GONE);
                }
                showLoading(false);
            }
        }, new OneParameterExpression<String>() {
            @Override
            public void action(String s) {
                showLoading(false);
            }
        });
    }

    /**
     * Example: with three ranges, filterType 1 gives the second range's value, and filterType 3 or
     * a null mConditions gives null.
     */
    private ArrayList<String> getRange() {
        ArrayList<String> range = null;
        if (mConditions != null && mConditions.getRange() != null && filterType < mConditions.getRange().size()) {
            range = mConditions.getRange().get(filterType).value;
        }
        return range;
    }

    private void requestSearch(boolean bLoadMore) {
        // A null or empty keyword sends nothing and does not change the loading state.
        if (mFilterString != null && !mFilterString.equals("")) {
            showLoading(true);
            Router.getBanquentModule().queryBanquet(mFilterString, mNextCursor, getRange(), new OneParameterExpression<Banquents>() {
                @Override
                public void action(Banquents banquents) {
                    loadMode = 0;
                    mPbar.setVisibility(View.GONE);
                    if (banquents != null) {
                        // An empty result only updates the notice text; the list keeps whatever it
                        // holds, which the callers that start a fresh search have already cleared.
                        if (banquents.getItemCount() == 0) {
                            mSearchNoticeTv.setText(R.string.search_no_data);
                        } else {
                            if (bLoadMore) {
                                mDataList.addAll(banquents.getBanquentList());
                            } else {
                                mDataList = banquents.getBanquentList();
                            }
                            mAdapter.setData(mDataList);
                            // The toast shows the response's item count, formatted into the result
                            // message.
                            Toast.makeText(mContext, String.format(getString(R.string.search_result_notify), banquents.getItemCount()), Toast.LENGTH_SHORT).show();
                        }
                        showLoading(false);
                        // The cursor is updated even when the result is empty, so load-more
                        // follows the latest response.
                        mNextCursor = banquents.getNextCursor();
                        if (mNextCursor != null && mNextCursor != -1) {
                            mListview.setPullLoadEnable(true);
                        } else {
                            mListview.setPullLoadEnable(false);
                        }
                    }
                }
            }, new OneParameterExpression<String>() {
                @Override
                public void action(String s) {
                    showLoading(false);
                }
            });
        }
    }

    /**
     * Position 1 maps to mDataList index 0, the first banquet.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            Banquent banquent = mDataList.get(position - 1);
            Intent intent = new Intent();
            // In chat mode the activity returns a link description of the banquet to its caller
            // and closes instead of opening details.
            if (fromChat) {
                HashMap<String, Object> banquetInfo = new HashMap<String, Object>();
                // The identifier is concatenated onto an empty string so the link value is stored
                // as a String.
                banquetInfo.put(Constants.BanquetLinkUrl, "" + banquent.getIdentifier());
                banquetInfo.put(Constants.BanquetLinkCover, banquent.getSurfaceImageUrl());
                banquetInfo.put(Constants.BanquetLinkDescription, banquent.getPrice() + "元/位");
                banquetInfo.put(Constants.BanquetLinkSubtitle, StrUtil.getInstance(mContext).formatStartDate(banquent.getTime()));
                banquetInfo.put(Constants.BanquetLinkTitle, banquent.getTitle());

                intent.putExtra("banquet_info", banquetInfo);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                intent.putExtra("banquet", banquent);
                intent.setClass(mContext, BanquetDetailActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Reads whatever list setData last gave it, with no copy of its own.
     */
    class ResultAdapter extends BaseAdapter {
        private ArrayList<Banquent> data;

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end give null, and getView then leaves the row's views as they
            // were.
            return (data == null || position >= data.size()) ? null : data.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setData(ArrayList<Banquent> list) {
            this.data = list;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Rows are inflated with no parent, and each one's holder is cached in its tag for
                // reuse.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.banquet_search_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
                Log.i("BanquetSearchActivity", "" + position);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Banquent banquent = (Banquent) getItem(position);
            if (banquent != null) {
                ImageLoader.getInstance().displayImage(banquent.getSurfaceImageUrl(), holder.imageView, PhotoUtils.normalImageOptions);

                holder.titleTv.setText(banquent.getTitle());
                holder.dateTv.setText(StrUtil.getInstance(mContext).formatStartDate(banquent.getTime()));
                holder.priceTv.setText(String.format(getString(R.string.price_unit_format), banquent.getPrice()));
                // Every row gets the gray tint and a visible status icon first, and only the
                // default case clears them. This way a recycled row from a sold-out or ended
                // banquet does not keep its look.
                holder.imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                holder.statusImage.setVisibility(View.VISIBLE);
                BanquentDetail detail = banquent.getDetail();

                switch (BanquentStatus.fromString(banquent.getStatus())) {
                    case SoldOut:
                        holder.statusImage.setImageResource(R.drawable.sold_out__sm);
                        // The detail is used without a null check in every case, so each banquet
                        // must carry one.
                        holder.capacityTv.setText(String.format(mContext.getString(R.string.capacity_sold_out), detail.getOrderCount()));
                        break;
                    case OverTime:
                        holder.statusImage.setImageResource(R.drawable.over_time_sm);
                        // The booked count is shown only if orders reached the lower limit;
                        // otherwise the row says it has not launched.
                        if (detail.getOrderCount() >= detail.getLowerLimit()) {
                            holder.capacityTv.setText(String.format(mContext.getString(R.string.capacity_book), detail.getOrderCount()));
                        } else {
                            holder.capacityTv.setText(R.string.has_not_launched);
                        }
                        break;
                    case End:
                        holder.statusImage.setImageResource(R.drawable.end_sm);
                        if (detail.getOrderCount() >= detail.getLowerLimit()) {
                            holder.capacityTv.setText(String.format(mContext.getString(R.string.capacity_joined), detail.getOrderCount()));
                        } else {
                            holder.capacityTv.setText(R.string.has_not_launched);
                        }
                        break;
                    default:
                        holder.imageView.clearColorFilter();
                        holder.statusImage.setVisibility(View.GONE);
                        // Example: lower limit 6, upper 10, 8 orders shows 2 places left; with 4
                        // orders it shows 2 more needed to launch.
                        if (detail.getOrderCount() >= detail.getLowerLimit()) {
                            holder.capacityTv.setText(String.format(mContext.getString(R.string.banquet_left_enough), detail.getUpperLimit() - detail.getOrderCount()));
                        } else {
                            holder.capacityTv.setText(String.format(mContext.getString(R.string.launch_lack_number), detail.getLowerLimit() - detail.getOrderCount()));
                        }
                        break;
                }
            }
            return convertView;
        }
    }

    private class ViewHolder {
        @ViewInject(R.id.search_item_image)
        ImageView imageView;
        @ViewInject(R.id.search_item_title_tv)
        TextView titleTv;
        @ViewInject(R.id.search_item_date_tv)
        TextView dateTv;
        @ViewInject(R.id.search_item_price_tv)
        TextView priceTv;
        @ViewInject(R.id.search_item_capacity_tv)
        TextView capacityTv;
        @ViewInject(R.id.search_item_status)
        ImageView statusImage;

        public ViewHolder(View objectView) {
            // Binds the @ViewInject fields from the inflated row view through xUtils.
            ViewUtils.inject(this, objectView);
        }
    }

}
