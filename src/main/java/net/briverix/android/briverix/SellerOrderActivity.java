/*
 * Shows a seller the orders placed on one banquet, one list row per order, with actions to call a
 * buyer, message a buyer, or join the banquet's group chat. registerViews reads an OrderBanquent
 * and an order type from the launching intent, sets the title from the order count and binds
 * mAdapter over the banquet's order list. The adapter, row clicks and the chat callbacks all read
 * that list by position. The group chat menu entry is inflated only for ADVENTURE_ORDER. Each chat
 * action fetches a conversation through ChatManager asynchronously, records the room in its rooms
 * table and then opens ChatRoomActivity.
 */
package net.briverix.android.briverix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.utils.Constants;
import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briverix.android.briverix.model.Banquent.Order;
import com.briverix.android.briverix.model.Banquent.OrderBanquent;
import com.briverix.android.briverix.model.Banquent.OrderStatus;
import com.briverix.android.briverix.network.Router;
import com.briverix.listener.AttendeeAvatarListener;
import com.briverix.utils.AlertDialogUtil;
import com.briverix.utils.StrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout is set through the xUtils annotation, and the ViewInject fields below name views
 * inside it.
 */
@ContentView(R.layout.activity_seller_order)
public class SellerOrderActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Made visible only when the banquet has no orders, and hidden otherwise.
     */
    @ViewInject(R.id.order_empty_content)
    private View mEmptyView;
    @ViewInject(R.id.banquet_order_list)
    private ListView mListView;
    @ViewInject(R.id.toolbar)
    private Toolbar mToolbar;

    /**
     * Indexed by row position in the adapter, in onItemClick and in connect, so a row and its
     * order match only while this list stays unchanged.
     */
    private List<Order> mOrderList;
    /**
     * Comes from the order_type extra, or 0 when that extra is absent. It picks the title format
     * and decides whether the group chat menu is shown.
     */
    private Integer mOrderType;
    private OrderBanquent mOrderBanquent;

    @Override
    protected void registerViews() {
        // The code after this block uses mOrderList and mOrderType without checks, so the
        // launching intent must carry a seller_order extra with a non-null order list.
        if (mIntent != null) {
            mOrderBanquent = (OrderBanquent) mIntent.getSerializableExtra("seller_order");
            mOrderType = mIntent.getIntExtra("order_type", 0);
            mOrderList = mOrderBanquent.getOrders();
        }

        if (mOrderList.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }

        // If the type matches neither constant, for example the default 0, no title is set.
        switch (mOrderType) {
            case SellerOrderListFragment.EXCLUSIVE_ORDER:
                // The order count fills the placeholder in the format string, so a count of 3 puts
                // 3 into the table-count title.
                mToolbar.setTitle(String.format(getString(R.string.already_order_table_num), mOrderBanquent.getOrderCount()));
                break;

            case SellerOrderListFragment.ADVENTURE_ORDER:
                mToolbar.setTitle(String.format(getString(R.string.already_order_num), mOrderBanquent.getOrderCount()));
                break;
        }

        // The toolbar must be installed first, so that getSupportActionBar returns the bar for it
        // and the up arrow is shown on it.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // mAdapter is created by a field initializer, so it already exists when registerViews
        // runs.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without this menu, the enter_group_chat id can never reach onOptionsItemSelected for
        // other order types.
        if (mOrderType == SellerOrderListFragment.ADVENTURE_ORDER) {
            getMenuInflater().inflate(R.menu.seller_order_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Fetches the banquet's conversation by banquet identifier. A user who is already a member
        // goes straight to the chat room; anyone else is first asked to join.
        if (id == R.id.enter_group_chat) {

            ChatManager.getInstance().fetchConversationWithBanquetId(mOrderBanquent.getIdentifier(), new AVIMConversationCreatedCallback() {
                @Override
                public void done(AVIMConversation avimConversation, AVIMException e) {
                    // A callback error or a null conversation both end the flow with a failure
                    // toast.
                    if (e != null || avimConversation == null) {
                        Toast.makeText(SellerOrderActivity.this, R.string.create_conversation_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    List<String> members = avimConversation.getMembers();
                    // Membership of the current chat id decides between opening the room directly
                    // and showing the join prompt.
                    if (members.contains(ChatManager.getInstance().getSelfId())) {
                        Intent chatIntent = new Intent(mContext, ChatRoomActivity.class);
                        chatIntent.putExtra(Constants.CONVERSATION_ID, avimConversation.getConversationId());
                        chatIntent.putExtra("chat_title", avimConversation.getName());
                        // The room is recorded locally before the chat screen opens, the same as
                        // on the join path and in connect.
                        ChatManager.getInstance().getRoomsTable().insertRoom(avimConversation.getConversationId());
                        startActivity(chatIntent);
                    } else {
                        // Both button handlers capture this helper instance so that either one can
                        // dismiss the dialog.
                        final AlertDialogUtil alertDialogUtil = AlertDialogUtil.getInstance();
                        alertDialogUtil.createPromptDialog(SellerOrderActivity.this, getString(R.string.alert), getString(R.string.join_group_chat_notice));
                        alertDialogUtil.setButtonText(getString(R.string.join_group), getString(R.string.cancel));
                        alertDialogUtil.setOnClickListener(new AlertDialogUtil.OnClickListener() {
                            @Override
                            public void ConfirmOnClick() {
                                alertDialogUtil.dismissDialog();
                                // addMembers takes a list, so the current user's id is wrapped in
                                // a one-element list.
                                List<String> me = new ArrayList<String>();
                                me.add(ChatManager.getInstance().getSelfId());
                                avimConversation.addMembers(me, new AVIMConversationCallback() {
                                    @Override
                                    public void done(AVIMException e) {
                                        // On success, the steps match the already-member path. On
                                        // failure, only the network toast is shown and the user
                                        // stays on this screen.
                                        if (e == null) {
                                            Intent chatIntent = new Intent(mContext, ChatRoomActivity.class);
                                            chatIntent.putExtra(Constants.CONVERSATION_ID, avimConversation.getConversationId());
                                            chatIntent.putExtra("chat_title", avimConversation.getName());
                                            ChatManager.getInstance().getRoomsTable().insertRoom(avimConversation.getConversationId());
                                            startActivity(chatIntent);
                                        } else {
                                            Toast.makeText(mContext, R.string.notify_net2, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void CancelOnClick() {
                                alertDialogUtil.dismissDialog();
                            }
                        });
                        alertDialogUtil.showDialog();
                    }
                }
            });
        }

        // The superclass result is returned for every item, including enter_group_chat, whose chat
        // work continues in the callbacks above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes mOrderList directly, and that order is handed to the detail
        // screen as the "order" extra.
        Intent intent = new Intent(mContext, BanquetOrderDetailActivity.class);
        intent.putExtra("order", mOrderList.get(position));
        startActivity(intent);
    }

    /**
     * One row per order, showing the buyer's avatar, nickname, quantity, phone, remark and unpaid
     * badge, plus call and message buttons.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // The null guard lets the adapter report zero rows before the list is assigned.
            return mOrderList == null ? 0 : mOrderList.size();
        }

        @Override
        public Object getItem(int position) {
            return mOrderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled: a holder is built once per inflated view and kept in its tag, so
            // later binds only look it up.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.myorder_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Order order = mOrderList.get(position);

            // The avatar's tag is overwritten with this order's user on every bind, so a recycled
            // row never keeps a previous user.
            ImageLoader.getInstance().displayImage(order.getUser().getAvatarURLSmall().get(), holder.image, PhotoUtils.avatarImageOptions);
            holder.image.setTag(order.getUser());
            holder.image.setOnClickListener(
                    new AttendeeAvatarListener(mContext));

            holder.nickname.setText(order.getUser().getNickName());

            // Type 1 hides the time and shows a person count, so quantity 4 shows "4" followed by
            // the people string. Type 2 shows the formatted start time and a part count.
            switch (order.getTypeId()) {
                case 1:
                    holder.time.setVisibility(View.GONE);
                    holder.numberIcon.setImageResource(R.drawable.teast_person_number);
                    holder.number.setText(order.getQuantity() + getString(R.string.people));
                    break;
                case 2:
                    holder.time.setVisibility(View.VISIBLE);
                    holder.time.setText(StrUtil.getInstance(mContext).formatStartDate(order.getStartTime()));
                    holder.numberIcon.setImageResource(R.drawable.teast_part_number);
                    holder.number.setText(order.getQuantity() + getString(R.string.part));
                    break;
            }

            holder.phoneNumber.setText(order.getPhoneNumber());

            // The click listeners are rebuilt on every bind so that they capture this row's order
            // and position.
            holder.callPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CALL_PHONE is checked before sending ACTION_CALL. Without the permission,
                    // only a toast is shown.
                    boolean haveDialPermission = (getPackageManager()
                            .checkPermission(Manifest.permission.CALL_PHONE, getPackageName()) == PackageManager.PERMISSION_GRANTED);
                    if (haveDialPermission) {
                        String number = order.getPhoneNumber();
                        Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                        startActivity(in);
                    } else {
                        Toast.makeText(mContext, R.string.notice_no_dial_permission, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.sendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A null chat id means chat is not logged in. The user is then asked to log
                    // into the app, or chat login is started, and in neither case is a
                    // conversation opened on this tap.
                    if(ChatManager.getInstance().getSelfId() == null) {

                        if (!Router.getInstance().getCurrentUser().isPresent()) {
                            notifyLogin(null);
                        } else {
                            loginChat();
                        }
                    } else {
                        connect(position);
                    }
                }
            });

            String remarkStr = order.getRemark();
            // A null remark, or one that is blank after trimming, shows the "none" string.
            if (remarkStr == null || remarkStr.trim().equals("")) {
                holder.remark.setText(getString(R.string.none));
            } else {
                holder.remark.setText(order.getRemark());
            }

            OrderStatus status = order.getStatus();
            // Only Unpaid shows a badge. Every other status hides it, which also clears a badge
            // left on a recycled row.
            switch (status) {
                case Unpaid:
                    holder.status.setImageResource(R.drawable.unpaid);
                    holder.status.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.status.setVisibility(View.GONE);
                    break;
            }
            return convertView;
        }

        // Fetches the one-to-one conversation with the buyer of the order at this position. On
        // success it records the room and opens the chat with the buyer's nickname as the title;
        // on error it shows a toast.
        private void connect(final int position) {

            // The user identifier is turned into a string by concatenating it with an empty
            // string.
            ChatManager.getInstance().fetchConversationWithUserId("" + mOrderList.get(position).getUser().getIdentifier(), new AVIMConversationCreatedCallback() {
                @Override
                public void done(AVIMConversation avimConversation, AVIMException e) {
                    if (e == null) {
                        final String conversationId = avimConversation.getConversationId();
                        ChatManager.getInstance().getRoomsTable().insertRoom(conversationId);
                        Intent chatIntent = new Intent(mContext, ChatRoomActivity.class);
                        chatIntent.putExtra(Constants.CONVERSATION_ID, conversationId);
                        // The title is read from mOrderList when the callback runs, again by
                        // position.
                        String title = mOrderList.get(position).getUser().getNickName();
                        chatIntent.putExtra("chat_title", title);
                        startActivity(chatIntent);
                    } else{
                        Toast.makeText(SellerOrderActivity.this, R.string.create_conversation_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    /**
     * Holds one row's subviews, found once by xUtils injection so that rebinding a recycled row
     * needs no further lookups.
     */
    class ViewHolder {
        @ViewInject(R.id.my_banquet_order_item_count_iv)
        ImageView numberIcon;
        @ViewInject(R.id.my_banquet_order_item_time)
        TextView time;
        @ViewInject(R.id.my_banquent_order_item_phone)
        TextView phoneNumber;
        @ViewInject(R.id.my_banquet_order_item_person_count)
        TextView number;
        @ViewInject(R.id.my_banquet_order_item_nickname)
        TextView nickname;
        @ViewInject(R.id.my_banquet_order_item_remark)
        TextView remark;
        @ViewInject(R.id.my_banquet_order_item_status)
        ImageView status;
        @ViewInject(R.id.my_banquet_order_item_head)
        ImageView image;
        @ViewInject(R.id.callPhone)
        Button callPhone;
        @ViewInject(R.id.send_message)
        Button sendMessage;


        public ViewHolder(View convertView) {
            // Fills each annotated field with the view of its id found inside this row.
            ViewUtils.inject(this, convertView);
        }
    }

}
