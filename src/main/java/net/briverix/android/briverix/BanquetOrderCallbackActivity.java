/*
 * Shows the result screen for a banquet order, using the order and a success flag taken from the
 * launching intent. After filling in the order's title, start time and address, it loads notice
 * tips from the shared cache and slides the layout up by the header's height after a one-second
 * delay. It broadcasts an order-created action, then offers two buttons: one opens the order's
 * detail screen, and the other opens chat. Type 1 orders open the banquet's group conversation,
 * and every other type opens a one-to-one conversation with the order's user. Pressing back with
 * the success flag set first opens the main screen and asks it to update the balance.
 */
package net.briverix.android.briverix;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.utils.Constants;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.android.util.Optional;
import com.briverix.android.util.functional.LambdaExpression;
import com.briverix.android.briverix.model.Banquent.Order;
import com.briverix.android.briverix.network.Cache;
import com.briverix.utils.AlertDialogUtil;
import com.briverix.utils.StrUtil;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_banquet_order_callback)
public class BanquetOrderCallbackActivity extends BaseActivity {

    /**
     * The same key reads the incoming order and passes it on to the detail screen, so both screens
     * must agree on it.
     */
    private final static String KEY_ORDER = "order";

    @ViewInject(R.id.banquet_order_callback_activity_layout)
    private LinearLayout mActivityLayout;
    @ViewInject(R.id.banquet_payment_sucess_head)
    private LinearLayout mActivityLayoutHead;
    @ViewInject(R.id.payment_sucess_check_mark)
    private ImageView mPaySucessMarkIv;
    @ViewInject(R.id.payment_sucess_notice)
    private TextView  mPaySucessNoticeTv;

    @ViewInject(R.id.banquet_detail_host_name)
    private TextView mBanquetTitleTv;
    @ViewInject(R.id.banquet_detail_time)
    private TextView mBanquetTimeTv;
    @ViewInject(R.id.banquet_detail_address)
    private TextView mBanquetAddressTv;
    @ViewInject(R.id.enter_group_chat_tv)
    private TextView mEnterChatTv;
    @ViewInject(R.id.banquet_detail)
    private RelativeLayout banquetDetailBtn;
    @ViewInject(R.id.enter_group_chat)
    private RelativeLayout enterGroupChatBtn;
    @ViewInject(R.id.payment_success_tips)
    private TextView mPaymentSuccessTips;
    @ViewInject(R.id.order_callback_scroll)
    private ScrollView scrollView;

    private TranslateAnimation mActivityLayoutanimation;
    private TranslateAnimation backTransAnimation;
    private TranslateAnimation mPaysucessNoticeAnimation;
    private AnimationSet        animationSet;
    private AlphaAnimation      backAlphaAnimation;


    private Optional<String> avatarUrl;
    private float Y1 = 0;
    private float Y2 = 0;
    /**
     * Read from the "b_success" extra, defaulting to false when absent; only onBackPressed uses
     * it.
     */
    private boolean bSuccess = false;

    private Order mOrder;

    @Override
    protected void registerViews() {
        if(mIntent!=null){
            bSuccess = mIntent.getBooleanExtra("b_success",  false);
            mOrder = (Order) mIntent.getSerializableExtra(KEY_ORDER);
            // Every later step reads mOrder, so without an order the screen closes and returns
            // before any view is filled or any listener is set.
            if (mOrder == null) {
                finish();
                return ;
            }
        }

        initAnimation();
        initTips();

        // Consume all touches so the content cannot be scrolled by the user
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Receivers registered for this action get tabIndex 1; the broadcast goes out once each
        // time the views are registered.
        Intent intent = new Intent();
        intent.setAction("net.briverix.android.banquet.order.created");
        intent.putExtra("tabIndex" , 0x01) ;
        sendBroadcast(intent);
        showSuccess();
        banquetDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen receives the same order object under KEY_ORDER.
                Intent intent = new Intent(mContext, BanquetOrderDisplayActivity.class);
                intent.putExtra(KEY_ORDER, mOrder);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        enterGroupChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same type test showSuccess uses to pick the button label, so the
                // label and the action stay in step; getTypeId is unboxed here.
                if(mOrder.getTypeId().intValue() == 1){
                    contactGroup();
                }else{
                    contactHost();
                }
            }
        });
    }

    /**
     * Joins the tips into one string, each followed by a newline, so ["A", "B"] becomes "A\nB\n".
     * Type 1 orders read the order notices and type 2 orders the group order notices. For any
     * other type the list stays null, and the tips view keeps its layout text.
     */
    private void initTips(){
        String orderNoticeSuccess  = "";

        // If the cache is not loaded yet, this asks it to load and runs again once it has loaded.
        if (Cache.INSTANCE.initialization != null){
            List<String> orderNoticeSuc = null;
            switch (mOrder.getTypeId()){
                case 1:
                    orderNoticeSuc = Cache.INSTANCE.initialization.getOrderNotice();
                    break;
                case 2:
                    orderNoticeSuc = Cache.INSTANCE.initialization.getGroupOrderNotice();
                    break;
                default:
                    break;
            }

            if (orderNoticeSuc != null) {
                for (String tip : orderNoticeSuc) {
                    orderNoticeSuccess += tip;
                    orderNoticeSuccess += "\n";
                }
                // Phone numbers in the tips become links. The mask is set before the text, since
                // setText applies it. The LinkMovementMethod makes them respond to taps.
                mPaymentSuccessTips.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                mPaymentSuccessTips.setText(orderNoticeSuccess);
                mPaymentSuccessTips.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }else{
            Cache.INSTANCE.initialization(new LambdaExpression() {
                @Override
                public void action() {
                    // Re-checked because the callback may run after a failed load; calling
                    // initTips again then would just request another load.
                    if (Cache.INSTANCE.initialization != null) {
                        initTips();
                    }
                }
            });
        }
    }

    /**
     * Moves the whole layout up by exactly the header's height: a 200 px header gives translationY
     * from 0 to -200. The move starts after 1000 ms and lasts 1000 ms, so the header scrolls out
     * and the order details take its place.
     */
    private void initAnimation(){
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // The header is measured explicitly with unspecified size specs, so a natural height is
        // available even before any layout pass has set the view's real size.
        mActivityLayoutHead.measure(w, h) ;
        mPaySucessNoticeTv.measure(w, h) ;
        int viewHeight = mActivityLayoutHead.getMeasuredHeight();

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat( mActivityLayout, "translationY",
                0, -viewHeight );
        objectAnimator.setDuration(1000);
        objectAnimator.setStartDelay(1000);
        objectAnimator.start();
    }

    public void showSuccess() {

        // Fills the order summary views; the site must be non-null or the address line throws.
        mBanquetTitleTv.setText(mOrder.getTitle());

        // The raw start time is turned into display text by StrUtil's formatter for this context.
        mBanquetTimeTv.setText(StrUtil.getInstance(mContext).formatStartDate(mOrder.getStartTime()));

        mBanquetAddressTv.setText(mOrder.getSite().getAddress());

        if(mOrder.getTypeId().intValue() == 1){
            mEnterChatTv.setText(R.string.enter_group_chat);
        }else{
            mEnterChatTv.setText(R.string.contact_host);
        }

    }

    /**
     * Fetches the one-to-one conversation with the order's user and opens the chat room. Unlike
     * contactGroup, this screen stays open underneath.
     */
    private void contactHost(){

        // Without a user there is nobody to chat with.
        if (mOrder.getUser() == null) {
            Toast.makeText(mContext, R.string.create_conversation_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The identifier is turned into a string by concatenating it with an empty string, because
        // the chat library takes user ids as strings.
        ChatManager.getInstance().fetchConversationWithUserId( "" + mOrder.getUser().getIdentifier(), new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation avimConversation, AVIMException e) {
                if (e == null) {
                    String conversationId = avimConversation.getConversationId();
                    // The conversation is recorded in the local rooms table before the chat room
                    // opens.
                    ChatManager.getInstance().getRoomsTable().insertRoom(conversationId);

                    Intent chatIntent = new Intent(mContext, ChatRoomActivity.class);
                    chatIntent.putExtra(Constants.CONVERSATION_ID, conversationId);
                    // Fallback title used if the nickname lookup below is skipped.
                    String title = getString(R.string.chat);
                    // The chat title is the user's nickname; the check at the top has already
                    // turned away an order with no user.
                    if (mOrder.getUser() != null) {
                        title = mOrder.getUser().getNickName();
                    }
                    chatIntent.putExtra("chat_title", title);
                    // Marks the chat room as opened from this screen.
                    chatIntent.putExtra("isFromOrderCallBack" , true);
                    startActivity(chatIntent);
                } else {
                    // Any error from the chat service ends here with a short toast and no retry.
                    Toast.makeText(mContext, R.string.create_conversation_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Fetches the banquet's group conversation. If the current user is already a member, the chat
     * room opens and this screen finishes. Otherwise the user is asked to join first.
     */
    private void contactGroup(){

        ChatManager.getInstance().fetchConversationWithBanquetId( mOrder.getBanquetId(), new AVIMConversationCreatedCallback() {
            @Override
            public void done(final AVIMConversation conversation, AVIMException e) {

                // A null conversation is treated the same as an error, since every later step
                // dereferences it.
                if (e != null || conversation == null) {
                    Toast.makeText(mContext, R.string.create_conversation_failed,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                List<String> conversations = conversation.getMembers();

                // Membership is checked against the current user's id in the member list.
                if(conversations.contains(ChatManager.getInstance().getSelfId())){

                    Intent chatIntent = new Intent(mContext, ChatRoomActivity.class);
                    chatIntent.putExtra(Constants.CONVERSATION_ID, conversation.getConversationId());
                    chatIntent.putExtra("chat_title", conversation.getName());
                    chatIntent.putExtra("isFromOrderCallBack" , true);
                    // Recorded in the rooms table so the joined group is tracked locally like the
                    // one-to-one chats.
                    ChatManager.getInstance().getRoomsTable().insertRoom(conversation.getConversationId());
                    startActivity(chatIntent);
                    finish();
                    return;
                }

                final AlertDialogUtil alertDialogUtil = AlertDialogUtil.getInstance();
                // The dialog utility is a shared instance, so the listener set next replaces any
                // earlier one.
                alertDialogUtil.createPromptDialog(BanquetOrderCallbackActivity.this, getString(R.string.alert), getString(R.string.join_group_chat_notice));
                alertDialogUtil.setButtonText(getString(R.string.join_group), getString(R.string.cancel));
                alertDialogUtil.setOnClickListener(new AlertDialogUtil.OnClickListener() {
                    @Override
                    public void CancelOnClick() {
                        alertDialogUtil.dismissDialog();
                    }

                    @Override
                    public void ConfirmOnClick() {
                        alertDialogUtil.dismissDialog();

                        // Only the current user is added, as a single-element list.
                        List<String> members = new ArrayList<String>();
                        members.add(ChatManager.getInstance().getSelfId());
                        conversation.addMembers(members, new AVIMConversationCallback() {
                            @Override
                            public void done(AVIMException e) {
                                if(e==null){
                                    Intent chatIntent = new Intent(mContext, ChatRoomActivity.class);
                                    chatIntent.putExtra(Constants.CONVERSATION_ID, conversation.getConversationId());
                                    chatIntent.putExtra("chat_title", conversation.getName());
                                    chatIntent.putExtra("isFromOrderCallBack" , true);
                                    ChatManager.getInstance().getRoomsTable().insertRoom(conversation.getConversationId());
                                    startActivity(chatIntent);
                                    finish();
                                } else {
                                    // On a failed join the same prompt is shown again, so the user
                                    // can retry or cancel.
                                    alertDialogUtil.showDialog();
                                }

                            }
                        });
                    }
                });
                // First display of the join prompt; the join listener above only acts after the
                // user confirms it.
                alertDialogUtil.showDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Only a successful order sends the user to the main screen with update_balance set to
        // true. Either way, this screen is finished.
        if (bSuccess){
            Intent intent = new Intent(BanquetOrderCallbackActivity.this, MainActivity.class);
            intent.putExtra("update_balance", true);
            startActivity(intent);
        }
        finish();
    }
}
