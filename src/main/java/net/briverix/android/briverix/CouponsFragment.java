/*
 * Shows a user's coupons in one of two modes picked by the "flag" argument. MY_COUPON pages
 * through all coupons from the account module 20 at a time, with swipe refresh and load more.
 * CHOOSE_COUPON lists the coupons usable for an order, marks the one already chosen, and returns a
 * tapped coupon to the host activity as the "selected_coupon" extra. Both modes share mCouponList
 * and one CouponAdapter: networkStep picks the source, and the success handlers refill the list,
 * toggle the empty view and refresh the adapter. A broadcast receiver reruns the load when a
 * coupon exchange succeeds or a banquet order is created.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.briverix.adapter.CouponAdapter;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.user.Coupon;
import com.briverix.android.briverix.model.user.Coupons;
import com.briverix.android.briverix.network.Router;
import com.briverix.view.RefreshAndInitListView;

import java.util.ArrayList;

public class CouponsFragment extends ChildFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshAndInitListView.MyListViewListener, AdapterView.OnItemClickListener {

    public static final String TAG = "CouponsFragment";
    /**
     * Values of the "flag" argument; networkStep switches on them to choose between paged loading
     * and the order-scoped choice list.
     */
    public static final int MY_COUPON = 1;
    public static final int CHOOSE_COUPON = 2;
    private RefreshAndInitListView mListView;
    private SwipeRefreshLayout mRefreshLayout;
    private View mContentView;
    private View mEmptyView;
    private Integer mCouponFlag;
    /**
     * Server cursor for the next MY_COUPON page. Null asks for the first page, and null or -1 in a
     * response marks the last page.
     */
    private Integer nextCursor;
    /**
     * Used only in CHOOSE_COUPON mode. mCouponID is the coupon to preselect (0 for none), and the
     * other three are passed to couponsForWaiting.
     */
    private int mCouponID, mCondition, mFeastId, mSolutionId;
    private ArrayList<Coupon> mCouponList;
    private CouponAdapter mAdapter;
    /**
     * Coupons handed in through the arguments. While this is non-null, the choice list is built
     * from it instead of from the server.
     */
    private Coupons mUsableCoupons;
    private boolean isFromOrder = false;
    private Coupon mSelectedCoupon;
    private OnCouponListener mListener;
    private CouponListener mCouponListener;
    private TextView mCouponTipsTv;
    /**
     * Set only when the host is MainActivity, and notified from onResume.
     */
    private ParentFragment.FragmentResumeListener mFragmentResumeListener;

    public void setListener(OnCouponListener mListener) {
        this.mListener = mListener;
    }


    /**
     * Only the mode is stored. The other values fall back to their defaults in onCreateView, so
     * isFromOrder stays false and no coupons are preloaded.
     */
    public static CouponsFragment newInstance(int flag) {

        CouponsFragment couponsFragment = new CouponsFragment();

        Bundle args = new Bundle();
        args.putInt("flag", flag);
        couponsFragment.setArguments(args);

        return couponsFragment;
    }

    /**
     * Order-context variant. It also stores the preselected coupon id, the three query values and
     * a preloaded coupon list, and sets isFromOrder, which makes the first load run at once and
     * switches the empty tip text.
     */
    public static CouponsFragment newInstance(int flag, int id, Coupons coupons, int condition,int feastId,int solutionId) {

        CouponsFragment couponsFragment = new CouponsFragment();

        Bundle args = new Bundle();
        args.putInt("flag", flag);
        args.putInt("couponId", id);
        args.putInt("condition", condition);
        args.putInt("feast_id", feastId);
        args.putInt("solution_id", solutionId);
        args.putBoolean("isFromOrder", true);
        args.putSerializable("coupons", coupons);

        couponsFragment.setArguments(args);

        return couponsFragment;
    }

    // 注册一个接收兑换成功的广播接收器，当接收到成功的信息之后拉取优惠券数据
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads with bRefresh true. In MY_COUPON mode paging restarts from the first page;
            // in CHOOSE_COUPON mode the preloaded or fetched list is rebuilt.
            onRefresh();
        }
    };

    @Override
    protected void initViews(LayoutInflater inflater) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. It is detached from its old parent,
        // because a view can have only one parent, and returned as is; this also skips a second
        // receiver registration and a second initial load.
        if (null != mContentView) {
            ViewGroup p = (ViewGroup) mContentView.getParent();
            if (null != p) {
                p.removeView(mContentView);
            }
            return mContentView;
        }

        // Missing keys fall back to MY_COUPON, zero ids, no preloaded coupons and isFromOrder
        // false.
        Bundle args = getArguments();
        if (args != null) {
            mCouponFlag = args.getInt("flag", MY_COUPON);
            mUsableCoupons = (Coupons) args.getSerializable("coupons");
            mCouponID = args.getInt("couponId", 0);
            mCondition = args.getInt("condition", 0);
            mFeastId = args.getInt("feast_id", 0);
            mSolutionId = args.getInt("solution_id", 0);
            isFromOrder = args.getBoolean("isFromOrder", false);
        }

        // Registered once, on the first inflation, and unregistered in onDestroy, so the receiver
        // stays active while the view is off screen.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.briverix.ACTION_EXCHANGE_COUPON_SUCCESS");
        intentFilter.addAction("net.briverix.android.banquet.order.created");
        getActivity().registerReceiver(mReceiver, intentFilter);

        mContentView = inflater.inflate(R.layout.fragment_coupons, null);
        mRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.coupons_fragment_swipe_refresh);
        mListView = (RefreshAndInitListView) mContentView.findViewById(R.id.coupons_list);
        mEmptyView = mContentView.findViewById(R.id.coupons_empty_content);
        mCouponTipsTv = (TextView) mContentView.findViewById(R.id.coupon_fragment_textView);

        // Both pull gestures of the list start off. Refresh is handled by the outer
        // SwipeRefreshLayout, and load more is turned on only after a full page arrives.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);

        mRefreshLayout.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);

        mListView.setListViewListener(this);

        mCouponList = new ArrayList<>();
        mAdapter = new CouponAdapter(getActivity(), mCouponList);


        mListView.setAdapter(mAdapter);

        // From an order the first load runs immediately; otherwise it is posted to run 200 ms
        // later on a Handler of the current thread.
        if (isFromOrder) {
            mCouponTipsTv.setText(R.string.coupon_non_available_by_order);
            networkStep(true);
        } else {
            mCouponTipsTv.setText(R.string.coupon_non_available);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    networkStep(true);
                }
            }, 200);
        }

        if (getActivity() instanceof MainActivity) {
            mFragmentResumeListener = (ParentFragment.FragmentResumeListener) getActivity();
        }

        return mContentView;
    }

    @Override
    public void networkStep(final boolean bRefresh) {
        // The switch unboxes mCouponFlag, so a flag must have been read from the arguments before
        // this runs.
        switch (mCouponFlag) {
            case MY_COUPON:
                if (bRefresh) {
                    nextCursor = null;
                    mRefreshLayout.setRefreshing(true);
                }

                // Requests up to 20 coupons after nextCursor. On success the list is updated, and
                // when the response carries a usable count it is passed to mCouponListener.
                Router.getAccountModule().couponsForAll(nextCursor, 20, new OneParameterExpression<Coupons>() {
                    @Override
                    public void action(Coupons coupons) {

                        onNetworkReponseSuccess(MY_COUPON, bRefresh, coupons);
                        if (mCouponListener != null && coupons.getUsableCouponNum()!=null)
                        mCouponListener.updateCouponNum(coupons.getUsableCouponNum());

                    }
                }, new OneParameterExpression<String>() {
                    @Override
                    public void action(String s) {
                        onNetworkReponseFailure(bRefresh);
                    }
                });
                break;
            case CHOOSE_COUPON:
                if (mUsableCoupons != null) {
                    onChooseCoupons(mUsableCoupons);
                } else {
                    refreshUsableCoupon();
                }
                break;
        }
    }

    /**
     * Shared success path for MY_COUPON pages: a refresh clears the list before appending, while a
     * load-more appends. For example, a first page of 20 with cursor 57 enables load more, and a
     * next page of 13 disables it because fewer than 20 came back.
     */
    private void onNetworkReponseSuccess(Integer flag, boolean bRefresh, Coupons coupons) {
        mRefreshLayout.setEnabled(true);
        // The about section is switched on here; showContent turns it off again if the list ends
        // up empty.
        mAdapter.isShowAbout = true;

        nextCursor = coupons.getNextCursor();
        if (bRefresh) {
            mCouponList.clear();
            mRefreshLayout.setRefreshing(false);
        } else {
            mListView.stopLoadMore();
        }

        if (null == nextCursor || nextCursor == -1 || coupons.getItemCount() < 20) {
            mListView.setPullLoadEnable(false);
        } else {
            mListView.setPullLoadEnable(true);
        }
        mCouponList.addAll(coupons.getCouponList());

        showContent();
        setAdapter();
    }

    /**
     * Stops only the indicator that was started. The list and nextCursor are left unchanged, so
     * the next load-more asks for the same page again.
     */
    private void onNetworkReponseFailure(boolean bRefresh) {
        if (bRefresh) {
            mRefreshLayout.setRefreshing(false);
        } else {
            mListView.stopLoadMore();
        }
    }

    /**
     * Fills the list for CHOOSE_COUPON mode. Swipe refresh and load more are disabled because the
     * whole list arrives at once. mListener must already be set, since it is told to hide the
     * button when the list is empty and to show it otherwise.
     */
    private void onChooseCoupons(Coupons coupons) {

        mRefreshLayout.setEnabled(false);
        mListView.setPullLoadEnable(false);
        mAdapter.isShowAbout = false;

        mCouponList.clear();
        mCouponList.addAll(coupons.getCouponList());
        if (mCouponList.size() == 0) {
            mListener.hideBtn();
        } else {
            mListener.showBtn();
        }
        // Marks every row whose identifier equals mCouponID; if identifiers are unique, at most
        // one row is selected. An id of 0 skips the scan.
        if (mCouponID != 0) {
            for (int i = 0; i < mCouponList.size(); i++) {

                Coupon coupon = mCouponList.get(i);
                if (coupon.getIdentifier() == mCouponID) {

                    mAdapter.setSelectedPosition(i);
                }


            }
        }

        showContent();
        setAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only choice mode reacts to taps. The adapter index is one less than the list position,
        // while getItemAtPosition takes the list position itself. The chosen coupon goes back as
        // the activity's result, and the activity is closed.
        if (mCouponFlag == CHOOSE_COUPON) {
            mAdapter.setSelectedPosition(position - 1);
            mSelectedCoupon = (Coupon) parent.getItemAtPosition(position);

            Intent intent = new Intent();
            intent.putExtra("selected_coupon", mSelectedCoupon);

            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();

        }

    }

    /**
     * An empty or null list shows the empty view and also turns off the adapter's about section.
     */
    private void showContent() {
        if (mCouponList != null && !mCouponList.isEmpty()) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mAdapter.isShowAbout = false;
        }
    }

    /**
     * The adapter is already attached in onCreateView, so in practice this only notifies it that
     * the data changed.
     */
    private void setAdapter() {
        if (null == mListView.getAdapter()) {

            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        networkStep(true);
    }

    @Override
    public void onLoadMore() {
        networkStep(false);
    }

    /**
     * Empties the list without a network call; does nothing when the list is already empty.
     */
    public void clearData() {
        if (mCouponList == null || mCouponList.size() <= 0)
            return;
        mCouponList.clear();
        mAdapter.isShowAbout = false;
        mListView.setPullLoadEnable(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Entry point for login state changes: logging in reloads, and logging out drops the coupons
     * on screen.
     */
    public void onRefresh(boolean isLogin) {
        if (isLogin) {
            onRefresh();
        } else {
            clearData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mFragmentResumeListener != null) {
            mFragmentResumeListener.onViewCreated();
        }

    }

    /**
     * Fetches the choice list with the stored condition, feast and solution ids. Only success is
     * handled, so after a failure the list keeps its current rows.
     */
    public void refreshUsableCoupon() {
        // From now on the list comes from the server, not from the arguments, so a refresh after
        // a code exchange does not bring back the list from before it.
        mUsableCoupons = null;
        Router.getAccountModule().couponsForWaiting(mCondition, mFeastId, mSolutionId, new OneParameterExpression<Coupons>() {

            @Override
            public void action(Coupons coupons) {
                onChooseCoupons(coupons);
            }
        }, null);


    }

    @Override
    public void onDestroy() {
        // Balances the registration made on first inflation in onCreateView.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    public void setCouponListener(CouponListener couponListener) {
        this.mCouponListener = couponListener;

    }

    /**
     * Implemented by the host. hideBtn or showBtn is called after each choice-list load, depending
     * on whether the list is empty.
     */
    public interface OnCouponListener {
        public void hideBtn();

        public void showBtn();
    }

    /**
     * Receives the usable coupon count after each MY_COUPON page that reports one.
     */
    public interface CouponListener{
        public void updateCouponNum(Integer couponNum);
    }
}
