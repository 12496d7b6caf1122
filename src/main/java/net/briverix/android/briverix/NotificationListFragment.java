/*
 * Shows the user's banquet notifications in a swipe-to-refresh list that loads page by page, and
 * lets the user open them or delete several at once. networkStep fetches a page through the
 * message module. A refresh replaces mNotifications, a load-more appends to it, and after either
 * one the cursor, the load-more switch, the empty view and the unread state are updated; the
 * unread state is broadcast and passed to CheckNewMsgListener. The inner adapter renders
 * mNotifications directly, so each change to that list or to the delete flags is followed by
 * notifyDataSetChanged. A long press enters delete mode, item clicks then toggle ids in
 * mDeletedNotifications, and the host drives selectAll, unSelectAll, cancelDelete and
 * deleteNotifications while ShowDeleteListener receives the selected count.
 */
package net.briverix.android.briverix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.android.util.Optional;
import com.briverix.android.util.functional.LambdaExpression;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.Banquent.Notifications;
import com.briverix.android.briverix.model.Banquent.Order;
import com.briverix.android.briverix.model.Banquent.Orders;
import com.briverix.android.briverix.model.user.TinyUser;
import com.briverix.android.briverix.network.Router;
import com.briverix.controller.PreferenceManager;
import com.briverix.entity.AuthorInfo;
import com.briverix.utils.DensityUtil;
import com.briverix.view.RefreshAndInitListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as both the list's load-more listener and the swipe layout's refresh listener, so both
 * gestures end in networkStep.
 */
public class NotificationListFragment extends ChildFragment implements
        RefreshAndInitListView.MyListViewListener,
        SwipeRefreshLayout.OnRefreshListener {
    private RefreshAndInitListView mListView = null;
    public NotificationAdapter mAdapter = null;
    /**
     * Paging cursor returned by the server; null asks for the first page, and null or -1 coming
     * back marks the end of the data.
     */
    private Integer nextCursor;

    private Context mContext;
    /**
     * Backing list for the adapter; it stays null until the first successful refresh, and getCount
     * treats null as empty.
     */
    private ArrayList<Notifications.Notification> mNotifications;
    private SwipeRefreshLayout mRefreshLayout;
    private CheckNewMsgListener mCheckNewMsgListener;
    private ShowDeleteListener mDelListener;

    public interface CheckNewMsgListener {
        public void checkNewMsg(boolean hasNewMessage);
    }

    public interface ShowDeleteListener {
        public void fetchDelCount(int count);

        public void showDeleteContent();
    }

    private String[] weekDays;
    private int mLeftMargin;
    private LinearLayout mEmptyContentView;

    /**
     * True while rows show check boxes; item clicks then toggle selection instead of opening the
     * notification.
     */
    private boolean isDeletedState = false;
    /**
     * Holds notification ids, not list positions; clicks toggle membership, so each id appears at
     * most once.
     */
    private ArrayList<Integer> mDeletedNotifications = new ArrayList<Integer>();

    /**
     * The listeners are set directly on the new instance; the arguments bundle stays empty.
     */
    public static NotificationListFragment getInstance(CheckNewMsgListener mListener,
            ShowDeleteListener showDeleteListener) {
        NotificationListFragment notificationListFragment = new NotificationListFragment();
        notificationListFragment.mCheckNewMsgListener = mListener;
        notificationListFragment.mDelListener = showDeleteListener;

        Bundle bundle = new Bundle();
        notificationListFragment.setArguments(bundle);

        return notificationListFragment;
    }

    @Override
    public void networkStep(final boolean bRefresh) {
        // The default page size is 20.
        networkStep(bRefresh, 20);
    }

    public void networkStep(final boolean bRefresh, int loadCount) {
        final int count = loadCount;

        if (bRefresh) {
            // Clearing the cursor makes the request start again from the first page.
            nextCursor = null;
            // The spinner is stopped in whichever callback answers this request.
            mRefreshLayout.setRefreshing(true);
        }

        Router.getMessageModule().banquetNotifications(null, nextCursor, count,
                new OneParameterExpression<Notifications>() {

                    @Override
                    public void action(final Notifications notifications) {
                        if (bRefresh) {
                            mRefreshLayout.setRefreshing(false);
                            // A refresh replaces the whole list with the returned page.
                            mNotifications = notifications.getItems();
                        } else {
                            // On load-more, an empty page only shows a toast and keeps the current
                            // items.
                            if (notifications == null || notifications.getItemCount() == 0) {
                                Toast.makeText(mContext, R.string.no_more, Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                if (mNotifications == null) {
                                    mNotifications = new ArrayList<Notifications.Notification>();
                                }
                                mNotifications.addAll(notifications.getItems());
                            }
                        }
                        // Stored for the next load-more request.
                        nextCursor = notifications.getNextCursor();

                        // Load-more stays on only when another page is likely. For example, asking
                        // for 20 and getting 15 items turns it off even when the cursor is valid.
                        if (nextCursor == null || nextCursor == -1
                                || notifications.getItemCount() < count) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            mListView.setPullLoadEnable(true);
                        }

                        // Checked after the list has been replaced or extended, because the
                        // adapter count reads mNotifications.
                        if (mAdapter.getCount() == 0) {
                            mEmptyContentView.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyContentView.setVisibility(View.GONE);
                        }
                        mAdapter.notifyDataSetChanged();

                        // Unread state is recomputed over every loaded item, not just the new
                        // page; the loop stops at the first unread one.
                        boolean hasNewMsg = false;
                        if (mNotifications != null && mNotifications.size() != 0) {
                            for (Notifications.Notification notification : mNotifications) {
                                if (!notification.getIsRead()) {
                                    hasNewMsg = true;
                                    break;
                                }
                            }
                        }
                        // Broadcast after each successful load, refresh or load-more, carrying
                        // whether any loaded notification is unread.
                        Intent intent = new Intent("net.briverix.android.briverix.NEW_MESSAGE");
                        intent.putExtra("has_new_message", hasNewMsg);
                        mContext.sendBroadcast(intent);
                        if (mCheckNewMsgListener != null) {
                            mCheckNewMsgListener.checkNewMsg(hasNewMsg);
                        }
                    }
                }, new OneParameterExpression<String>() {

                    @Override
                    public void action(String p1) {
                        // On failure only the indicator this request started is stopped; the items
                        // and the cursor stay as they were.
                        if (bRefresh) {
                            mRefreshLayout.setRefreshing(false);
                        } else {
                            mListView.stopLoadMore();
                        }

                        if (mAdapter.getCount() == 0) {
                            mEmptyContentView.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyContentView.setVisibility(View.GONE);
                        }
                    }
                });

    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        // Context comes from the hosting activity; later code casts it to BaseActivity for
        // progress dialogs.
        mContext = getActivity();
        // 45 dp converted to pixels for the current screen density.
        mLeftMargin = DensityUtil.dip2px(mContext, 45);
        mContentView = inflater.inflate(R.layout.fragment_notification, null);
        weekDays = getResources().getStringArray(R.array.week_days);
        mListView = (RefreshAndInitListView) mContentView.findViewById(R.id.frg_notification_list_view);
        mRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.frg_notification_refresh_layout);
        mEmptyContentView = (LinearLayout) mContentView
                .findViewById(R.id.frg_notification_empty_view);

        mAdapter = new NotificationAdapter();
        mListView.setAdapter(mAdapter);
        // The list's own pull-to-refresh is off because SwipeRefreshLayout handles refresh;
        // load-more starts off and is turned on only after a full page arrives.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);

        mListView.setOnItemLongClickListener(onItemLongClickListener);
        mListView.setOnItemClickListener(onItemClickListener);
        mRefreshLayout.setOnRefreshListener(this);
        mListView.setListViewListener(this);

        // The first load runs as soon as the views exist.
        networkStep(true);
    }

    /**
     * Adapter over the fragment's mNotifications list; it keeps no copy, so it always reflects
     * what that list currently holds.
     */
    public class NotificationAdapter extends BaseAdapter {

        public int getCount() {
            return mNotifications == null ? 0 : mNotifications.size();
        }

        public Object getItem(int i) {
            return mNotifications.get(i);
        }

        public long getItemId(int i) {
            // The position doubles as the id, so ids shift whenever the list changes.
            return i;
        }

        public Notifications.NotificationType getItemType(int i) {
            return mNotifications == null ? null : mNotifications.get(i).getType();
        }

        public View getView(int i, View view, ViewGroup viewgroup) {
            ViewHolder holder;
            // View recycling: a new row gets a holder stored as its tag, and a recycled row reuses
            // that holder.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.msg_item1, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Notifications.Notification notification = mNotifications.get(i);
            final Notifications.NotificationType msgType = notification.getType();

            // The unread marker follows the item's read flag and is set both ways, because rows
            // are reused.
            if (notification.getIsRead()) {
                holder.unReadIv.setVisibility(View.GONE);
            } else {
                holder.unReadIv.setVisibility(View.VISIBLE);
            }

            holder.msgContent.setText(notification.getContent());
            holder.dateTime.setText(formatDate(notification.getCreateDate()));

            // order and sellerOrder share an icon; any other type clears the image so a recycled
            // row does not keep an old icon.
            switch (msgType) {
                case application:
                    holder.msgPic.setImageResource(R.drawable.message_seller);
                    break;
                case coupon:
                    holder.msgPic.setImageResource(R.drawable.message_coupon);
                    break;
                case comment:
                    holder.msgPic.setImageResource(R.drawable.message_comment);
                    break;
                case order:
                    holder.msgPic.setImageResource(R.drawable.message_order);
                    break;
                case profile:
                    holder.msgPic.setImageResource(R.drawable.message_profile);
                    break;
                case wallet:
                    holder.msgPic.setImageResource(R.drawable.message_purse);
                    break;
                case sellerOrder:
                    holder.msgPic.setImageResource(R.drawable.message_order);
                    break;
                default:
                    holder.msgPic.setImageDrawable(null);
                    break;
            }

            // The check box is shown and set on every bind in delete mode and hidden otherwise, so
            // recycled rows never carry an old checked state.
            if (isDeletedState) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (mDeletedNotifications.contains(notification.getId())) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            return view;
        }

        class ViewHolder {

            @ViewInject(R.id.msg_item_check_box)
            CheckBox checkBox;
            @ViewInject(R.id.msg_item_image_container)
            FrameLayout imageContainer;
            @ViewInject(R.id.msg_item_image)
            ImageView msgPic;
            @ViewInject(R.id.msg_item_unread_view)
            ImageView unReadIv;
            @ViewInject(R.id.msg_item_msg_content)
            TextView msgContent;
            @ViewInject(R.id.msg_item_date)
            TextView dateTime;


            /**
             * Fills the annotated fields from the row view by their ids.
             */
            public ViewHolder(View view) {
                ViewUtils.inject(this, view);
            }
        }
    }

    /**
     * Opens a web view of the host application page, with the current access token appended to the
     * address as a query parameter.
     */
    private void checkSellerStatus() {
        Intent intent = new Intent(mContext, CommonWebViewActivity.class);
        String formatUrl = "https://mobile.host.example/host/apply/intro?token="
                + Router.getInstance().getAccessToken().get() + "&"
                + "r";
        intent.putExtra("content_url", formatUrl);
        intent.putExtra("apply_host", true);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        networkStep(true);
    }

    @Override
    public void onLoadMore() {
        networkStep(false);
    }

    // item点击事件响应
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (isDeletedState) {// 选中
                // Click position i maps to list element i - 1, so position 1 is the first
                // notification.
                Integer notificationId = mNotifications.get(i - 1).getId();
                if (mDeletedNotifications.contains(notificationId)) {
                    // notificationId is an Integer, so this calls remove(Object) and drops the
                    // matching id, not the element at that index.
                    mDeletedNotifications.remove(notificationId);
                } else {
                    mDeletedNotifications.add(notificationId);
                }
                mAdapter.notifyDataSetChanged();
                if (mDelListener != null) {
                    // Reports the new selection size after each toggle.
                    mDelListener.fetchDelCount(mDeletedNotifications.size());
                }
            } else {
                // 点击进行页面跳转操作
                final Notifications.Notification notification = mNotifications.get(i - 1);
                // The link id names the target record and is used below as the order id.
                Integer orderID = notification.getLinkID();

                // The item is marked read on the server; the local flag and the row change only in
                // the success callback, and no failure callback is given.
                List<Integer> ids = new ArrayList<Integer>();
                ids.add(notification.getId());
                // 标记单个消息为已读
                Router.getMessageModule().markBanquetMsgAsRead(ids,
                        new LambdaExpression() {
                            @Override
                            public void action() {
                                try {
                                    notification.setIsRead(true);
                                    mAdapter.notifyDataSetChanged();
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }
                        }, null);

                Intent intent = new Intent();
                // Each type opens its own screen; a type without a case gets only the read mark.
                switch (notification.getType()) {
                    // order has no break and falls through to comment, so both types load the
                    // order by link id and open the order display.
                    case order:
                        // 跳转到订单
                    case comment:
                        ((BaseActivity)mContext).createDialog();
                        // A progress dialog is shown before the request and closed in both
                        // callbacks.
                        Router.getBanquentModule().order(orderID,
                                new OneParameterExpression<Orders>() {
                                    @Override
                                    public void action(Orders orders) {
                                        ((BaseActivity)mContext).finalizeDialog();
                                        Order order = orders.getOrder();
                                        Intent intent = new Intent(mContext,
                                                BanquetOrderDisplayActivity.class);
                                        intent.putExtra("order", order);
                                        // Started for a result with request code 20010, so the
                                        // result comes back to this fragment.
                                        startActivityForResult(intent, 20010);
                                    }
                                }, new OneParameterExpression<String>() {
                                    @Override
                                    public void action(String p1) {
                                        ((BaseActivity)mContext).finalizeDialog();
                                    }
                                });
                        break;
                    case profile:
                        intent.setClass(mContext, EditUserInfoActivity.class);
                        Optional<TinyUser> user = Router.getInstance().getCurrentUser();
                        // With no logged-in user, a placeholder user is built from the stored
                        // third-party login's name, avatar and id.
                        if (!user.isPresent()) {
                            // 慢餐厅用户为空
                            user = Optional.of(new TinyUser());
                            // 快速登录的信息
                            AuthorInfo authInfo = PreferenceManager.getInstance(mContext)
                                    .getThirdPartyLoginMsg();
                            user.get().setNickName(authInfo.getUserName());
                            user.get().setAvatarURL(authInfo.getHeadPath());
                            user.get().setIdentifier(authInfo.getUserId());
                        }
                        intent.putExtra("tiny_user", user.get());
                        startActivity(intent);
                        break;
                    case sellerOrder:
                        // Seller orders, coupons and wallet open MainActivity with content_url and
                        // type extras that select the page to show.
                        intent.setClass(mContext, MainActivity.class);
                        intent.putExtra("content_url", "o");
                        intent.putExtra("type", "order");
                        startActivity(intent);
                        break;
                    case application:
                        // placeSuccess opens the address form; every other application subtype
                        // opens the host application web page.
                        switch (notification.getSubType()) {
                            case placeSuccess:// 申请成功跳转到填写地址页面。
                                intent.setClass(mContext, HostAddressActivity.class);
                                startActivity(intent);
                                break;
                            default:
                                checkSellerStatus();
                                break;
                        }
                        break;
                    case coupon:
                        intent.setClass(mContext, MainActivity.class);
                        intent.putExtra("content_url", "c");
                        intent.putExtra("type", "coupon");
                        startActivity(intent);
                        break;
                    case wallet:
                        intent.setClass(mContext, MainActivity.class);
                        intent.putExtra("content_url", "p");
                        intent.putExtra("type", "purse");
                        startActivity(intent);
                        break;
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    // 长按list view item，进行删除item操作
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // 正在进行删除操作时，不响应长按事件
            if (isDeletedState) {
                // Returning false leaves the long press unconsumed while already in delete mode.
                return false;
            }
            // Entering delete mode does not select the pressed item; the selection starts from
            // whatever mDeletedNotifications holds, which is empty after cancelDelete or a
            // finished delete.
            isDeletedState = true;// 删除的状态改变
            mAdapter.notifyDataSetChanged();// 数据有所变化，数据进行更新
            if (mDelListener != null) {
                // 改变显示界面，显示删除任务
                mDelListener.showDeleteContent();
                // 通知界面显示已选中删除的数目
                mDelListener.fetchDelCount(mDeletedNotifications.size());
            }
            return true;
        }
    };


    private String formatDate(Date date) {
        // Date getters are used here. The month is zero-based, hence the + 1, and getDay gives 0
        // for Sunday through 6 as the index into weekDays, which needs seven entries. For example,
        // a Tuesday in March gives month 3 and weekDays[2].
        return String.format(getString(R.string.month_day), date.getMonth() + 1, date.getDate()) + " "
                + weekDays[date.getDay()] + " "
                + String.format(mContext
                .getString(R.string.banquet_format_time), date.getHours(), date.getMinutes())
                + " ";
    }

    /* -------------对外提供的部分方法开始------------ */
    // 长按列表项全选
    public void selectAll() {
        // Clears first so each id appears once, then adds the id of every loaded notification.
        mDeletedNotifications.clear();
        for (Notifications.Notification notification : mNotifications) {
            mDeletedNotifications.add(notification.getId());
        }
        mAdapter.notifyDataSetChanged();
        if (mDelListener != null) {
            mDelListener.fetchDelCount(mDeletedNotifications.size());
        }
    }

    // 全不选
    public void unSelectAll() {
        // Empties the selection but stays in delete mode, then reports a count of 0.
        mDeletedNotifications.clear();
        mAdapter.notifyDataSetChanged();
        if (mDelListener != null) {
            mDelListener.fetchDelCount(mDeletedNotifications.size());
        }
    }

    // 取消长按删除
    public void cancelDelete() {
        // Leaves delete mode and drops the selection; the listener is not told the count.
        isDeletedState = false;
        mDeletedNotifications.clear();
        mAdapter.notifyDataSetChanged();
    }

    // 删除所选择的消息
    public void deleteNotifications() {
        // Delete mode ends before the request is sent; the ids stay in mDeletedNotifications until
        // a callback clears them.
        isDeletedState = false;
        mAdapter.notifyDataSetChanged();
        ((BaseActivity)mContext).createDialog(getString(R.string.deleting), false);

        Router.getMessageModule().deleteNotifications(mDeletedNotifications,
                new LambdaExpression() {
                    @Override
                    public void action() {
                        ((BaseActivity)mContext).finalizeDialog();
                        mDeletedNotifications.clear();
                        Toast.makeText(mActivityContext, R.string.delete_success, Toast.LENGTH_SHORT)
                                .show();
                        // Reloads from the first page, using the old list size as the page size so
                        // the view keeps about as many rows as before. For example, with 40 rows
                        // loaded it asks for 40 again, and if fewer than 40 come back, load-more
                        // turns off.
                        networkStep(true, mNotifications.size());
                    }
                }, new LambdaExpression() {
                    @Override
                    public void action() {
                        ((BaseActivity)mContext).finalizeDialog();
                        // On failure the selection is dropped and the list is not reloaded, so the
                        // rows stay as shown.
                        mDeletedNotifications.clear();
                    }
                });
    }
    /* -------------对外提供的部分方法结束------------ */

}
