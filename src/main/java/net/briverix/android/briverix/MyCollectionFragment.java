/*
 * Shows the user's collected banquets as a paged list with pull-to-refresh and load-more.
 * networkStep asks the server for 20 items from a cursor, and the cursor each answer returns
 * decides whether load-more stays on. Success replaces or appends to collectionList and then
 * updates the bar title, the empty view and the adapter, all of which read that shared list. Each
 * row can remove its banquet from the collection, which reloads from the first page. A tap on a
 * row fetches the full banquet and opens its detail screen.
 */
package net.briverix.android.briverix;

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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briverix.android.util.functional.LambdaExpression;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Banquent.Collections;
import com.briverix.android.briverix.network.Router;
import com.briverix.utils.StrUtil;
import com.briverix.view.RefreshAndInitListView;

import java.util.ArrayList;

public class MyCollectionFragment extends ChildFragment implements SwipeRefreshLayout.OnRefreshListener,
        RefreshAndInitListView.MyListViewListener {

    public static final String TAG = "MyCollectionFragment";
    /**
     * The views, list and cursor are created once in onCreateView and reused when the view is
     * created again.
     */
    private SwipeRefreshLayout mRefreshLayout;
    private RefreshAndInitListView mListView;
    private ArrayList<Banquent> collectionList;
    /**
     * The cursor of the next page: null asks for the first page, and null or -1 in an answer means
     * there are no more pages.
     */
    private Integer nextCursor;
    private Banquent banquent;
    private View mContentView;
    private View mEmptyView;
    /**
     * Set only when the host activity is MainActivity; otherwise onResume notifies nobody.
     */
    private ParentFragment.FragmentResumeListener mFragmentResumeListener;

    public static MyCollectionFragment newInstance() {
        MyCollectionFragment fragment = new MyCollectionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is cached. Android allows a view only one parent, so on a later
        // creation it is detached from its old container before being returned.
        if (mContentView != null) {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        } else {
            getArguments();
            mContentView = inflater.inflate(R.layout.fragment_collection,
                    null);
            mRefreshLayout = (SwipeRefreshLayout) mContentView
                    .findViewById(R.id.collection_fragment_swipe_refresh);
            mListView = (RefreshAndInitListView) mContentView
                    .findViewById(R.id.collection_list);
            mEmptyView = mContentView.findViewById(R.id.collection_empty_content);
            collectionList = new ArrayList<Banquent>();
            // Both list-level pulls start off: refresh is handled by the SwipeRefreshLayout, and
            // load-more is switched on only once an answer returns a further cursor.
            mListView.setPullRefreshEnable(false);
            mListView.setPullLoadEnable(false);
            mRefreshLayout.setOnRefreshListener(MyCollectionFragment.this);
            mListView.setOnItemClickListener(onItemClickListener);
            mListView.setListViewListener(this);
            // The first load is posted 200 ms after the view is built instead of running inside
            // onCreateView.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    networkStep(true);
                }
            }, 200);

            if (getActivity() instanceof MainActivity) {
                mFragmentResumeListener = ((ParentFragment.FragmentResumeListener) getActivity());
            }
        }
        return mContentView;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
    }

    @Override
    public void networkStep(final boolean bRefresh) {
        // A refresh resets the cursor so the request starts from the first page. Example: the
        // answer carries cursor 20, so load-more turns on and the next onLoadMore sends 20.
        if (bRefresh) {
            nextCursor = null;
            mRefreshLayout.setRefreshing(true);
        }
        Router.getAccountModule().getCollections(nextCursor, 20, new OneParameterExpression<Collections>() {
            @Override
            public void action(Collections collections) {
                // The screen was left before the answer came, so there is nothing to show it on.
                if (getActivity() == null) {
                    return;
                }
                // The title shows the server's total count, which may be larger than the rows
                // loaded so far; a total of 0 falls back to the plain title.
                if (collections.getItemTotalCount() > 0) {
                    String text = String.format(getActivity().getString(R.string.collection_count), collections.getItemTotalCount());
                    ((BaseActivity) getActivity()).getSupportActionBar().setTitle(text);
                } else {
                    ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.my_collection);
                }

                onNetworkReponseSuccess(bRefresh, collections);
            }
        }, new OneParameterExpression<String>() {
            @Override
            public void action(String s) {
                onNetworkReponseFailure(bRefresh);
            }
        });
    }

    private void onNetworkReponseSuccess(boolean bRefresh, Collections collections) {
        // A refresh clears the old rows only once new data has arrived, so a failed refresh keeps
        // the list that is already shown.
        mRefreshLayout.setEnabled(true);

        if (bRefresh) {
            collectionList.clear();
            mRefreshLayout.setRefreshing(false);
        } else {
            mListView.stopLoadMore();
        }

        nextCursor = collections.getNextCursor();
        if (nextCursor == null || nextCursor == -1) {
            mListView.setPullLoadEnable(false);
        } else {
            mListView.setPullLoadEnable(true);
        }
        collectionList.addAll(collections.getBanquetList());
        showContent();
        setAdapter();
    }

    /**
     * The spinner or the load-more footer is stopped, and the empty view follows whatever rows the
     * list still holds.
     */
    private void onNetworkReponseFailure(boolean bRefresh) {
        if (bRefresh) {
            mRefreshLayout.setRefreshing(false);
        } else {
            mListView.stopLoadMore();
        }
        showContent();
    }

    private void showContent() {
        if (collectionList == null || collectionList.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The first successful answer attaches the adapter; later ones only tell it that the shared
     * list changed.
     */
    private void setAdapter() {
        if (mListView.getAdapter() == null) {
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private BaseAdapter mAdapter = new BaseAdapter() {

        private int selectedPosition = -1;

        @Override
        public int getCount() {
            return ((collectionList == null || collectionList.size() == 0) ? 0
                    : collectionList.size());
        }

        // getItem and getItemId both return the position itself; rows are read from collectionList
        // by position in getView.
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Banquent banquent = collectionList.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.my_collection_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled view without a holder tag is treated as new: the call repeats with no
                // convertView so that a fresh row is inflated.
                if (holder == null) {
                    return getView(position, null, parent);
                }
            }

            ImageLoader.getInstance().displayImage(banquent.getSurfaceImageUrl(), holder.collectionItemImage, PhotoUtils.normalImageOptions);
            holder.collectionItemTitle.setText(banquent.getTitle());
            // Type 1 shows the formatted start time and the price unit; other types show the site
            // address, if any, and the exclusive price unit.
            if (banquent.getTypeId() == 1) {
                holder.collectionItemDate.setText(StrUtil.getInstance(getActivity())
                        .formatStartDate(banquent.getTime()));
            } else {
                if (banquent.getSite() != null && banquent.getSite().getAddress() != null) {
                    holder.collectionItemDate.setText(banquent.getSite().getAddress());
                }
            }
            holder.collectionItemPrice.setText(banquent.getPrice() + "");
            if (banquent.getTypeId() == 1) {
                holder.priceUnit.setText(R.string.price_unit);
            } else {
                holder.priceUnit.setText(R.string.exclusive_price_unit);
            }
            String capacityStr;
            // A row is shown as bookable only when the seller status is exactly "selling"; a null
            // status counts as not bookable.
            if (banquent.getSellerBanquetStatus() != null) {
                capacityStr = banquent.getSellerBanquetStatus().equals("selling") ?
                        getString(R.string.could_booking) : getString(R.string.cannot_booking);
            } else {
                capacityStr = getString(R.string.cannot_booking);
            }

            holder.collectionItemCapacity.setText(capacityStr);
            holder.cancelCollectionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The identifier is looked up by position when the button is clicked. A
                    // successful removal reloads from the first page, and a failure is shown.
                    Router.getAccountModule().deleteCollectionBanquet(collectionList.get(position).getIdentifier(), new LambdaExpression() {
                        @Override
                        public void action() {
                            networkStep(true);
                        }
                    }, new OneParameterExpression<String>() {
                        @Override
                        public void action(String s) {
                            Toast.makeText(mActivityContext, s, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            return convertView;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        class ViewHolder {
            @ViewInject(R.id.banquet_detail_collection_list_item_image)
            ImageView collectionItemImage;
            @ViewInject(R.id.banquet_detail_collection_list_item_title)
            TextView collectionItemTitle;
            @ViewInject(R.id.banquet_detail_collection_list_item_date)
            TextView collectionItemDate;
            @ViewInject(R.id.banquet_detail_collection_list_item_capacity)
            TextView collectionItemCapacity;
            @ViewInject(R.id.banquet_detail_collection_list_item_price)
            TextView collectionItemPrice;
            @ViewInject(R.id.cancel_collection)
            Button cancelCollectionBtn;
            @ViewInject(R.id.price_unit)
            TextView priceUnit;

            public ViewHolder(View convertView) {
                ViewUtils.inject(this, convertView);
            }
        }
    };

    @Override
    public void onRefresh() {
        this.networkStep(true);
    }

    @Override
    public void onLoadMore() {
        this.networkStep(false);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The list's refresh header is row 0, so the banquets start at position 1.
            int identifier = MyCollectionFragment.this.collectionList.get(position - 1)
                    .getIdentifier();
            // The full banquet is fetched by identifier before the detail screen opens. A null
            // result, an error or a screen left meanwhile opens nothing.
            Router.getBanquentModule().theme(identifier, new OneParameterExpression<Banquent>() {
                @Override
                public void action(Banquent banquent) {
                    if (banquent != null && getActivity() != null) {
                        Intent intent = new Intent(getActivity(), BanquetDetailActivity.class);
                        intent.putExtra("banquet", banquent);
                        startActivity(intent);
                    }
                }
            }, new OneParameterExpression<String>() {
                @Override
                public void action(String s) {

                }
            });
        }
    };

    /**
     * Does nothing when the list is already empty; otherwise it drops the rows, turns off
     * load-more and redraws.
     */
    public void clearData() {
        if (collectionList != null && collectionList.size() > 0) {
            collectionList.clear();
            mListView.setPullLoadEnable(false);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A logged-in caller reloads from the first page; otherwise the shown collection is cleared
     * without a request.
     */
    public void onRefresh(boolean isLogin) {
        if (isLogin)
            onRefresh();
        else
            clearData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFragmentResumeListener != null) {
            mFragmentResumeListener.onViewCreated();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
