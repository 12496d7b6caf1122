/*
 * Shows one tab of seller orders, either exclusive table bookings or leisure group orders, in a
 * pull-to-refresh list that pages 20 orders at a time. The tab index comes from the fragment
 * arguments and picks both the request in networkStep and the row layout in the adapter.
 * networkStep sends the request, and the success and failure handlers then update the shared order
 * list, the cursor, the empty view and the load-more state. The adapter is attached only after the
 * first successful response. Tapping a row opens the order detail screen with the order and its
 * tab.
 */
package net.briverix.android.briverix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.Banquent.OrderBanquent;
import com.briverix.android.briverix.model.Banquent.OrderBanquents;
import com.briverix.android.briverix.network.Router;
import com.briverix.utils.StrUtil;
import com.briverix.view.ArcProgressBar;
import com.briverix.view.RefreshAndInitListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 包含精品预约订单和休闲约局订单
 */
public class SellerOrderListFragment extends ChildFragment
        implements RefreshAndInitListView.MyListViewListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Tab values, read from the "position" argument. They decide which endpoint networkStep calls
     * and which row layout getView inflates.
     */
    public static final int EXCLUSIVE_ORDER = 0;
    public static final int ADVENTURE_ORDER = 1;

    private View mContentView;

    private RefreshAndInitListView mListView;
    private SwipeRefreshLayout mRefreshLayout;
    private View emptyView;
    private Button bookingManageBtn;
    private SimpleDateFormat endTimeFormat;

    /**
     * Set once in onCreateView, so a given fragment instance only ever shows one kind of order.
     */
    private int tabIndex = EXCLUSIVE_ORDER;//当前标签
    /**
     * Replaced on refresh and appended to on load-more. It stays null until the first successful
     * response.
     */
    private List<OrderBanquent> orderList;//所有订单数据
    /**
     * Null asks for the first page. After that it holds the cursor from the last response, and -1
     * is taken to mean there are no more pages.
     */
    private Integer nextCursor = null;

    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return orderList == null ? 5 : orderList.size();
        }

        @Override
        public Object getItem(int position) {
            return orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reusing convertView without checking its layout works because tabIndex never changes
            // for this adapter, so every recycled row has the same layout.
            switch (tabIndex) {
                case EXCLUSIVE_ORDER:
                    ViewHolder viewHolder1;
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.exclusive_banquet_order_item, null);
                        viewHolder1 = new ViewHolder(convertView);
                        convertView.setTag(viewHolder1);
                    } else {
                        viewHolder1 = (ViewHolder) convertView.getTag();
                    }
                    OrderBanquent exclusiveOrderBanquent = orderList.get(position);
                    viewHolder1.title.setText(exclusiveOrderBanquent.getTitle());
                    exclusiveOrderBanquent.getLowerLimit();
                    // The bar's maximum is the stock and its progress is the booked count. For
                    // example, count 10 and orderCount 3 show 3 booked and "/7" remaining.
                    int all = exclusiveOrderBanquent.getCount();//库存
                    int already = exclusiveOrderBanquent.getOrderCount();
                    viewHolder1.exclusiveProgressBar.setMax(all);
                    viewHolder1.exclusiveProgressBar.setProgress(already);
                    viewHolder1.orderCount.setText(String.format(getString(R.string.already_order_table_num), already));
                    viewHolder1.count.setText("/" + String.format(getString(R.string.surplus_order_table_num), all - already));
                    break;
                case ADVENTURE_ORDER:
                    ViewHolder viewHolder2;
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.mybanquets_order_item, null);
                        viewHolder2 = new ViewHolder(convertView);
                        convertView.setTag(viewHolder2);
                    } else {
                        viewHolder2 = (ViewHolder) convertView.getTag();
                    }
                    OrderBanquent orderBanquent = orderList.get(position);
                    viewHolder2.title.setText(orderBanquent.getTitle());
                    // Only the last five characters of the formatted end date are kept and
                    // appended after the formatted start, so an end string ending in "21:30" shows
                    // as "start~21:30".
                    String endTime = StrUtil.formatDate(orderBanquent.getEndTime());
                    viewHolder2.date.setText(StrUtil.getInstance(getActivity()).formatStartDate(orderBanquent.getTime()) +
                            "~" + endTime.substring(endTime.length() - 5, endTime.length()));

                    // A negative count is clamped to 0, and any other count is used as is, even
                    // above the upper limit. For example, -2 becomes 0, and 10 with an upper limit
                    // of 8 stays 10 and falls into the sold-out branch.
                    int personNumber;
                    if (orderBanquent.getOrderCount() > orderBanquent.getUpperLimit())
                        personNumber = orderBanquent.getOrderCount();
                    else if (orderBanquent.getOrderCount() < 0)
                        personNumber = 0;
                    else
                        personNumber = orderBanquent.getOrderCount();

                    viewHolder2.personNumber.setText(String.valueOf(personNumber));
                    viewHolder2.progressBar.setDelta(personNumber, orderBanquent.getUpperLimit());
                    // Below the lower limit the status is "unclump", and a count of 0 is greyed.
                    // From the lower limit up to (not including) the upper limit it is "clump".
                    // At or above the upper limit it is "sold out".
                    if (personNumber < orderBanquent.getLowerLimit()) {
                        //未成团
                        viewHolder2.status.setText(getString(R.string.unclump));
                        viewHolder2.status.setTextColor(getResources().getColor(R.color.light_yellow));
                        viewHolder2.progressBar.setSecColor(getResources().getColor(R.color.light_yellow));
                        // A count of zero greys only the status text. The arc bar keeps the yellow
                        // colour set above.
                        if (personNumber == 0)
                            viewHolder2.status.setTextColor(getResources().getColor(R.color.gray_ae));
                    } else if (personNumber >= orderBanquent.getLowerLimit() &&
                            personNumber < orderBanquent.getUpperLimit()) {
                        //已成团
                        viewHolder2.status.setText(getString(R.string.clump));
                        viewHolder2.status.setTextColor(getResources().getColor(R.color.drak_pink));
                        viewHolder2.progressBar.setSecColor(getResources().getColor(R.color.drak_pink));
                    } else if (personNumber >= orderBanquent.getUpperLimit()) {
                        //售罄
                        viewHolder2.status.setText(getString(R.string.banquet_status_sold_out));
                        viewHolder2.status.setTextColor(getResources().getColor(R.color.drak_pink));
                        viewHolder2.progressBar.setSecColor(getResources().getColor(R.color.drak_pink));
                    }
                    break;
            }
            return convertView;
        }

    };

    /**
     * One holder type serves both layouts. For tab 0 the adapter reads only title,
     * exclusiveProgressBar, orderCount and count, and for tab 1 it reads only title, date,
     * personNumber, progressBar and status.
     */
    class ViewHolder {
        @ViewInject(R.id.banquet_detail_order_arc_progress)//休闲宴
                ArcProgressBar progressBar;
        @ViewInject(R.id.banquet_detail_order_title)
        TextView title;
        @ViewInject(R.id.banquet_detail_order_status)
        TextView status;
        @ViewInject(R.id.banquet_detail_order_time)
        TextView date;
        @ViewInject(R.id.banquet_detail_order_num_person)
        TextView personNumber;

        @ViewInject(R.id.banquet_detail_status)//包桌
                TextView banquetStatus;
        @ViewInject(R.id.banquet_detail_exclusive_order_progress)
        ProgressBar exclusiveProgressBar;
        @ViewInject(R.id.banquet_detail_already_order_count)
        TextView orderCount;
        @ViewInject(R.id.banquet_detail_order_count)
        TextView count;

        public ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }
    }

    /**
     * Stores the tab under "position", which onCreateView reads back as tabIndex.
     */
    public static SellerOrderListFragment newInstance(int position) {
        SellerOrderListFragment f = new SellerOrderListFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the view already exists, it is detached from its old parent, since a view can have
        // only one parent, and returned. This early return also skips re-reading the arguments and
        // the first load.
        if (mContentView != null) {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null)
                parent.removeView(mContentView);
            return mContentView;
        }
        tabIndex = getArguments().getInt("position");
        endTimeFormat = new SimpleDateFormat("HH:MM");
        mContentView = inflater.inflate(R.layout.fragment_order_list, null);
        mRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.order_fragment_swipe_refresh);
        mListView = (RefreshAndInitListView) mContentView.findViewById(R.id.banquet_order_list);
        emptyView = mContentView.findViewById(R.id.order_empty_content);
        bookingManageBtn = (Button) mContentView.findViewById(R.id.booking_manage_tips_bt);
        // The button opens a guide page in CommonWebViewActivity, passing the URL as
        // "content_url".
        bookingManageBtn.setVisibility(View.VISIBLE);
        bookingManageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity().getApplicationContext(), CommonWebViewActivity.class);
                i.putExtra("content_url", "http://mobile.app.example/guide/orderManager");
                startActivity(i);
            }
        });
        // Both list gestures start off. Refreshing goes through the SwipeRefreshLayout, and
        // load-more is turned on later by onNetworkResponseSuccess when a full page arrives.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);

        mRefreshLayout.setOnRefreshListener(this);
        mListView.setListViewListener(this);
        mListView.setOnItemClickListener(this);

        // The first load runs 200 ms later on the main thread as a refresh, which shows the
        // spinner and resets the cursor.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                networkStep(true);
            }
        }, 200);

        return mContentView;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through the adapter's getItem, so it returns the OrderBanquent.
        // The order and the tab are sent so the detail screen knows which kind it is.
        OrderBanquent orderBanquent = (OrderBanquent) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), SellerOrderActivity.class);
        intent.putExtra("seller_order", orderBanquent);
        intent.putExtra("order_type", tabIndex);
        startActivity(intent);
    }

    private class UpdateBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to -1 when it is missing. A refresh happens whenever the
            // broadcast tab differs from this fragment's tab.
            int tab = intent.getIntExtra("tabIndex", -1);
            if (tabIndex != tab)
                onRefresh();
        }
    }

    @Override
    public void networkStep(final boolean bRefresh) {
        // A refresh clears the cursor so the request starts at the first page. Load-more keeps the
        // cursor from the last response.
        if (bRefresh) {
            mRefreshLayout.setRefreshing(true);
            nextCursor = null;
        }
        switch (tabIndex) {
            case EXCLUSIVE_ORDER:
                // The page size of 20 must match the full-page check in onNetworkResponseSuccess
                // that turns on load-more.
                Router.getBanquentModule().groupOrders(nextCursor, 20,
                        new OneParameterExpression<OrderBanquents>() {
                            @Override
                            public void action(OrderBanquents orderBanquents) {
                                onNetworkResponseSuccess(bRefresh, orderBanquents);
                            }
                        }, new OneParameterExpression<String>() {
                            @Override
                            public void action(String errorCode) {
                                onNetworkResponseFailure(bRefresh);
                            }
                        });
                break;
            case ADVENTURE_ORDER:
                Router.getBanquentModule().retailOrders(nextCursor, 20,
                        new OneParameterExpression<OrderBanquents>() {
                            @Override
                            public void action(OrderBanquents orderBanquents) {
                                onNetworkResponseSuccess(bRefresh, orderBanquents);
                            }
                        }, new OneParameterExpression<String>() {
                            @Override
                            public void action(String errorCode) {
                                onNetworkResponseFailure(bRefresh);
                            }
                        });
                break;
        }
    }

    /**
     * Stores the new cursor, then either replaces the list (refresh) or appends to it (load-more).
     * It stops the matching indicator, toggles the empty view, decides whether load-more stays on,
     * and finally attaches or notifies the adapter.
     */
    private void onNetworkResponseSuccess(boolean bRefresh, OrderBanquents orderBanquents) {
        nextCursor = orderBanquents.getNextCursor();
        if (bRefresh) {
            orderList = orderBanquents.getOrderBanquents();
            mRefreshLayout.setRefreshing(false);
        } else {
            if (orderList == null)
                orderList = new ArrayList<OrderBanquent>();
            orderList.addAll(orderBanquents.getOrderBanquents());
            mListView.stopLoadMore();
        }
        if (orderList == null || orderList.isEmpty())
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);

        // Load-more stays on only for a full page with a cursor other than -1. For example, 20
        // orders with cursor 40 turn it on, while 12 orders or a cursor of -1 turn it off.
        if (nextCursor != -1 && orderBanquents.getOrderBanquents().size() >= 20)
            mListView.setPullLoadEnable(true);
        else
            mListView.setPullLoadEnable(false);

        // The adapter is attached on the first success and only notified afterwards.
        if (mListView.getAdapter() == null)
            mListView.setAdapter(mAdapter);
        else
            mAdapter.notifyDataSetChanged();
    }

    /**
     * The list and cursor are left as they were. Only the indicator matching the request kind is
     * stopped, and the empty view is updated for whatever data is already shown.
     */
    private void onNetworkResponseFailure(boolean bRefresh) {
        if (bRefresh)
            mRefreshLayout.setRefreshing(false);
        else
            mListView.stopLoadMore();

        if (orderList == null || orderList.isEmpty())
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
    }

}
