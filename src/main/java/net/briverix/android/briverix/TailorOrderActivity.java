/*
 * Shows an order's title, address, time and total (price plus fee), lets the user pick a coupon,
 * decide whether wallet balance is used and choose a third-party pay method, then submits the
 * payment. registerViews reads the intent extras, fills the views, and starts both a balance
 * observer and a coupon query. Balance updates pass through mHandler to initPurseView, which picks
 * a pay mode. Clicks and list choices go through changeViewByPay, which rewrites the bottom label
 * and redraws the list. Paying goes to payOrderReq either directly or after a password screen. The
 * server reply starts a pay SDK or opens TailorOrderCallbackActivity, which an ORDER_CALLBACK
 * broadcast also opens.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.OrderAuthV3;
import com.briverix.android.briverix.model.user.Coupon;
import com.briverix.android.briverix.model.user.Coupons;
import com.briverix.android.briverix.network.Router;
import com.briverix.thirdopensdk.Alipay;
import com.briverix.thirdopensdk.WeixinPay;

import java.util.LinkedList;
import java.util.List;

import net.briverix.amber.Api;
import net.briverix.amber.BalanceVm;
import net.briverix.amber.BalanceVmHandle;
import net.briverix.amber.BalanceVmObserver;

@ContentView(R.layout.activity_tailor_order)
public class TailorOrderActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.toolbar_order_tailor)
    private Toolbar mToolbar;
    @ViewInject(R.id.help_order_tailor)
    private ImageView helpText;
    @ViewInject(R.id.title_order_tailor)
    private TextView titleText;
    @ViewInject(R.id.address_order_tailor)
    private TextView addressText;
    @ViewInject(R.id.time_order_tailor)
    private TextView timeText;
    @ViewInject(R.id.total_pay_order_tailor)
    private TextView totalPayText;
    @ViewInject(R.id.service_fee_order_tailor)
    private TextView serviceFeeText;
    @ViewInject(R.id.coupon_holder_order_tailor)
    private LinearLayout couponHolder;
    @ViewInject(R.id.coupon_order_tailor)
    private TextView couponText;
    @ViewInject(R.id.tips_order_tailor)
    private TextView tipsText;
    @ViewInject(R.id.purse_pay_order_tailor)
    private LinearLayout pursePayHolder;
    @ViewInject(R.id.scroll_order_tailor)
    private ScrollView mScrollView;
    @ViewInject(R.id.pay_way_list_order_tailor)
    private ListView mPayWayList;
    @ViewInject(R.id.purse_image_order_tailor)
    private ImageView mPursePayImg;
    @ViewInject(R.id.purse_balance_order_tailor)
    private TextView balanceText;
    @ViewInject(R.id.pay_way_order_tailor)
    private TextView mBottomPayWayText;
    @ViewInject(R.id.pay_order_tailor)
    private Button mBottomPayBtn;

    @ViewInject(R.id.price_order_tailor)
    private TextView mBottomPriceTv;


    /**
     * Kept so onDestroy can stop the balance observer started in checkPurseBalance.
     */
    private BalanceVmHandle balanceVmHandle;
    /**
     * Display labels for the pay-way list, indexed by mSelectedPayWay; getCount reads its length,
     * so it must be loaded before the adapter draws.
     */
    private String[] payWayRes;
    /**
     * Strings sent to the server as payMode, indexed by the same mSelectedPayWay as payWayRes, so
     * both arrays must list methods in the same order; payOrderReq maps index 0 to WeixinPay and
     * index 1 to Alipay.
     */
    private String[] thirdPayWay;

    /**
     * Sent as payMode when the balance alone pays (SINGLE_PAY), in place of a thirdPayWay entry.
     */
    private String balancePay;

    /**
     * Set only by the balance observer; it stays 0 until the first update, and initPayMode treats
     * 0 as no wallet payment.
     */
    private float mBalance;
    /**
     * Price plus fee, fixed once registerViews runs; the coupon amount is subtracted only for
     * display and for the balance check, never stored here.
     */
    private int orderPrice = 0;
    private Coupons mCoupons;
    private Coupon mCoupon;
    /**
     * Request code for the coupon picker; the three mode constants below are only compared with
     * each other, so their values carry no meaning.
     */
    private static final int COUPON = 1;
    private static final int NO_PURSE_PAY = 68;
    private static final int MIX_PAY = 25;
    private static final int SINGLE_PAY = 50;
    /**
     * Holds 0 until initPayMode first runs, a value that none of the mode switches match.
     */
    private int mPayMode;
    /**
     * Whether wallet balance is part of the payment; it decides if the pay button asks for the
     * password.
     */
    private boolean isPursePay = true;
    private int mSelectedPayWay = 0;
    /**
     * 0 stands for no coupon and is sent to the server as is.
     */
    private int mCouponID = 0;
    private int mCouponMoney;
    private int mCouponNum;
    private static final String PAY_PALATFORM = "android";

    //获取的参数
    private String title = "";
    private String address = "";
    private String time = "";
    /**
     * -1 marks a missing price; fee is read with a default of 0, so only price ends the screen
     * when absent.
     */
    private int price = -1;
    private int fee = -1;

    private int solutionId = -1;
    private int orderId = -1;

    /**
     * Posts balance updates onto the handler's looper, the thread that built the activity, before
     * views are touched; message 0 is the only one handled, and returning false lets the Handler's
     * own handleMessage also run.
     */
    private android.os.Handler mHandler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                initPurseView();
            }
            return false;
        }
    });

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("支付订单");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //注册通知
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.briverix.android.briverix.ORDER_CALLBACK");
        registerReceiver(mReceiver, filter);

        //获取传递过来的参数
        if (mIntent != null) {
            solutionId = mIntent.getIntExtra("solutionID", -1);
            orderId = mIntent.getIntExtra("orderID", -1);
            title = mIntent.getExtras().getString("title");
            address = mIntent.getExtras().getString("address");
            time = mIntent.getExtras().getString("time");
            price = mIntent.getExtras().getInt("price", -1);
            fee = mIntent.getExtras().getInt("fee", 0);
        }
        // A missing order id, solution id or price ends the screen, since payment requests need
        // all of them.
        if (solutionId == -1 || orderId == -1 || price == -1) {
            finish();
        }

        // Example: price 100 and fee 10 give orderPrice 110, shown as "110元" with "(含服务费10元)".
        orderPrice = price + fee;
        balancePay = getString(R.string.balance_pay);

        tipsText.setText("预付料理费用后，如需退款请联系示例客服021-55501234");
        // Linkify plus LinkMovementMethod make the phone number in the tip tappable.
        tipsText.setAutoLinkMask(Linkify.PHONE_NUMBERS);
        tipsText.setMovementMethod(LinkMovementMethod.getInstance());

        titleText.setText(title);
        addressText.setText(address);
        timeText.setText(time);
        totalPayText.setText(orderPrice + "元");
        serviceFeeText.setText("(含服务费" + fee + "元)");
        mBottomPriceTv.setText(String.format(getString(R.string.order_total_price), orderPrice));

        helpText.setOnClickListener(this);
        payWayRes = getResources().getStringArray(R.array.pay_way);
        //支付接口的设定
        thirdPayWay = getResources().getStringArray(R.array.pay_way_str);
        mPayWayList.setAdapter(mPayWayAdapter);
        // Pay mode, the purse toggle and pay-way clicks are set up only once the first balance
        // update arrives.
        checkPurseBalance();
        couponText.setText(R.string.non_available);
        // The coupon text shows "none" until the asynchronous query answers.
        checkUsableCoupons(orderPrice);
        couponHolder.setOnClickListener(this);
        mBottomPayBtn.setOnClickListener(this);
    }

    /**
     * Runs on every balance update: it recomputes the mode with the new balance and attaches the
     * list and purse click listeners. Until the first update, neither can be clicked.
     */
    private void initPurseView() {
        initPayMode();
        balanceText.setText("余额" + mBalance + "元");
        mPayWayList.setOnItemClickListener(mPayWaySwitcher);
        pursePayHolder.setOnClickListener(this);
    }

    /**
     * Observes the balance through the native Api; each update stores the value and posts message
     * 0, so views change only on the handler's thread.
     */
    private void checkPurseBalance() {
        Api mApi = mContext.getNativeApi();
        balanceVmHandle= mApi.moduleBalance().observerBalance();
        balanceVmHandle.start(new BalanceVmObserver() {
            @Override
            public void onUpdate(BalanceVm balanceVm) {
                mBalance = balanceVm.balance().getBalance();
                mHandler.sendEmptyMessage(0);
            }
        });

    }

    /**
     * Asks for coupons usable at this amount and solution. On reply, an empty list clears any
     * selection and resets the bottom price. Otherwise the current mCouponID is kept only if it is
     * still in the list; if not, it is cleared and the count of usable coupons is shown.
     */
    private void checkUsableCoupons(int condition) {
        /**
         * condition 使用门槛金额
         * int solutionId 套餐ID
         */
        Router.getAccountModule().couponsForWaiting(condition, null, solutionId, new OneParameterExpression<Coupons>() {
            @Override
            public void action(Coupons coupons) {
                mCoupons = coupons;
                mCouponNum = coupons.getItemCount();
                if (mCouponNum == 0) {
                    couponText.setText(R.string.non_available);
                    mCouponID = 0;
                    mCouponMoney = 0;
                    mBottomPriceTv.setText(String.format(getString(R.string.order_total_price), orderPrice));
                } else {
                    boolean hasCoupon = false;
                    List<Coupon> couponList = coupons.getCouponList();
                    for (Coupon temp : couponList) {
                        if (mCouponID == temp.getIdentifier()) {
                            hasCoupon = true;
                        }
                    }
                    if (hasCoupon == false) {
                        mCouponID = 0;
                        mCouponMoney = 0;
                        couponText.setText(String.format(getString(R.string.coupon_enable_num), mCouponNum));
                        mBottomPriceTv.setText(String.format(getString(R.string.order_total_price), orderPrice));
                    }
                }
            }
        }, null);
    }

    /**
     * Chooses the mode by what the balance covers after the coupon. Example: orderPrice 110,
     * coupon 20, balance 50 gives 50 < 90, so MIX_PAY. Balance 100 gives SINGLE_PAY. Balance 0
     * gives NO_PURSE_PAY with the purse off.
     */
    private void initPayMode() {

        if (mBalance == 0) {
            changeViewByPay(NO_PURSE_PAY, false);
        } else if (mBalance >= (orderPrice - mCouponMoney)) {
            changeViewByPay(SINGLE_PAY, true);
        } else {
            changeViewByPay(MIX_PAY, true);
        }
    }

    private void changeViewByPay(int pay, boolean bPursePay) {
        // Stored before drawing because checkPursePay and the adapter's getView read both fields.
        mPayMode = pay;
        isPursePay = bPursePay;
        switch (pay) {
            case NO_PURSE_PAY:
                mPursePayImg.setImageResource(R.drawable.unselected_pay);
                mBottomPayWayText.setText(getString(R.string.use) + payWayRes[mSelectedPayWay]);
                break;
            case MIX_PAY:
            case SINGLE_PAY:
                checkPursePay(pay);
                break;
        }
    }

    /**
     * Redraws the purse mark and bottom label for the current flag. For MIX_PAY the label reads
     * "use" + purse_pay_add + " + " + the chosen method; for SINGLE_PAY only the purse. With the
     * purse off, only the chosen method is shown.
     */
    private void checkPursePay(int pay) {
        if (isPursePay) {
            mPursePayImg.setImageResource(R.drawable.selected_pay);
            if (pay == SINGLE_PAY) {
                mBottomPayWayText.setText(getString(R.string.use) + getString(R.string.purse_pay));
            } else if (pay == MIX_PAY) {
                mBottomPayWayText.setText(getString(R.string.use) + getString(R.string.purse_pay_add)
                        + " + " + payWayRes[mSelectedPayWay]);
            }
        } else {
            mPursePayImg.setImageResource(R.drawable.unselected_pay);
            mBottomPayWayText.setText(getString(R.string.use) + payWayRes[mSelectedPayWay]);
        }
        // Rows redraw their selection marks from mPayMode and isPursePay.
        mPayWayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.pay_order_tailor:
                // Any payment that uses the balance needs the password first. The result under
                // request code STATE_ORDER continues in payOrder. Without the purse, the flag is 0 and the
                // password is empty.
                if (isPursePay) {
                    intent = new Intent(mContext, PursePwValidationActivity.class);
                    intent.putExtra("use_state", PursePwValidationActivity.STATE_ORDER);
                    startActivityForResult(intent, PursePwValidationActivity.STATE_ORDER);
                } else {
                    // payMode is the server string for the chosen third-party method.
                    payOrderReq(thirdPayWay[mSelectedPayWay], 0, "");
                }
                break;
            case R.id.help_order_tailor:
                intent = new Intent(mContext, CommonWebViewActivity.class);
                intent.putExtra("content_url", "http://help.example/tailor_order");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
            // The picker gets the current coupons, selection, threshold and solution; its result
            // comes back under COUPON.
            case R.id.coupon_holder_order_tailor:
                intent = new Intent(this, CouponUseActivity.class);
                intent.putExtra("coupons", mCoupons);
                intent.putExtra("selected_coupon_id", mCouponID);
                intent.putExtra("condition", orderPrice);
                intent.putExtra("solution_id", solutionId);
                startActivityForResult(intent, COUPON);
                break;
            case R.id.purse_pay_order_tailor:
                // With no balance the toggle does nothing. MIX_PAY flips the purse on or off.
                // SINGLE_PAY can only turn it back on, since turning it off happens by choosing a
                // list method.
                switch (mPayMode) {
                    case NO_PURSE_PAY:
                        break;
                    case MIX_PAY:
                        changeViewByPay(mPayMode, isPursePay ? false : true);
                        break;
                    case SINGLE_PAY:
                        if (!isPursePay) {
                            //余额足够时，点击只会重新选中钱包支付
                            changeViewByPay(mPayMode, true);
                            mPayWayAdapter.notifyDataSetChanged();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Shows a progress dialog and sends the payment. A non-null auth goes to the SDK whose
     * thirdPayWay entry equals payMode. A null auth means no third-party step is left, so the flow
     * goes straight to the callback screen. On failure, the server message is shown in a dialog.
     */
    private void payOrderReq(final String payMode, int balancePay, String password) {
        createDialog();
        Router.getTailorModule().orderPay(orderId, solutionId, mCouponID, payMode, PAY_PALATFORM,
                balancePay, password, new OneParameterExpression<OrderAuthV3>() {
                    @Override
                    public void action(OrderAuthV3 orderAuthV3) {
                        if (orderAuthV3 != null) {
                            if (payMode.equals(thirdPayWay[0])) {
                                WeixinPay mWeixinPay = new WeixinPay(TailorOrderActivity.this);
                                // pay returns false when the request cannot be started; the user
                                // then gets a toast.
                                boolean payRequestResult = mWeixinPay.pay(orderAuthV3);
                                if (!payRequestResult) {
                                    Toast.makeText(mContext, R.string.weixin_not_installed_cannot_pay, Toast.LENGTH_SHORT).show();
                                }
                            } else if (payMode.equals(thirdPayWay[1])) {
                                Alipay mAlipay = new Alipay(TailorOrderActivity.this);
                                mAlipay.pay(orderAuthV3.getQueryString());
                            }
                        } else {
                            //无需第三方支付时，直接跳转到回调activity
                            LinkedList<Activity> list = mContext.getActivitiesList();
                            for (Activity activity : list) {
                                if (activity instanceof TailorDetailActivity || activity instanceof TailorHandleActivity) {
                                    try {
                                        activity.finish();
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            Intent intent = new Intent(TailorOrderActivity.this.mContext, TailorOrderCallbackActivity.class);
                            intent.putExtra("orderID", orderId);
                            startActivity(intent);

                            finish();
                        }
                        // In the third-party branch this activity stays open until the
                        // ORDER_CALLBACK broadcast arrives.
                        finalizeDialog();
                    }
                }, new OneParameterExpression<String>() {
                    @Override
                    public void action(String s) {
                        finalizeDialog();
                        createDialog(s);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == COUPON) {
            if (resultCode == RESULT_OK) {
                // Example: a coupon of 20 on orderPrice 110 sets the bottom price to 90 and the
                // text from subtract_coupon with 20.
                mCoupon = (Coupon) data.getSerializableExtra("selected_coupon");
                if (mCoupon != null) {
                    mCouponID = mCoupon.getIdentifier();
                    mCouponMoney = mCoupon.getDenomination();
                    String couponVlaueStrBegin = getString(R.string.subtract_coupon);
                    couponText.setText(String.format(couponVlaueStrBegin, mCouponMoney));
                    mBottomPriceTv.setText(String.format(getString(R.string.order_total_price), (orderPrice - mCouponMoney)));
                }
            } else if (resultCode == 1) {
                //1 不使用优惠券
                mCouponID = 0;
                mCouponMoney = 0;
                if (mCouponNum == 0) {
                    couponText.setText(R.string.non_available);
                } else {
                    couponText.setText(String.format(getString(R.string.coupon_enable_num), mCouponNum));
                }
                mBottomPriceTv.setText(String.format(getString(R.string.order_total_price), orderPrice));
            }
            // The coupon list is queried again and the mode recomputed, because the coupon changes
            // how much the balance must cover.
            checkUsableCoupons(orderPrice);
            initPayMode();
        }
        if (requestCode == PursePwValidationActivity.STATE_ORDER) {
            if (resultCode == RESULT_OK) {
                payOrder(data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Continues the pay click after the password screen; anything other than a 6-character
     * password sends nothing. MIX_PAY sends the chosen third-party method with flag 1, and
     * SINGLE_PAY sends balancePay. Other mode values send no request.
     */
    private void payOrder(Intent intent) {
        String password = intent.getStringExtra("pay_password");
        if (password != null && password.length() == 6) {
            switch (mPayMode) {
                case MIX_PAY:
                    payOrderReq(thirdPayWay[mSelectedPayWay], 1, password);
                    break;
                case SINGLE_PAY:
                    payOrderReq(balancePay, 1, password);
                    break;
            }
        }
    }

    /**
     * One row per payWayRes entry. Under NO_PURSE_PAY and MIX_PAY the chosen row is marked. Under
     * SINGLE_PAY it is marked only while the purse is off, since a full balance payment uses no
     * third-party method.
     */
    private BaseAdapter mPayWayAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return payWayRes.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused but their child views are looked up on every call.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pay_way_item, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.pay_way_text);
            ImageView img = (ImageView) convertView.findViewById(R.id.pay_way_image);
            ImageView imgIcon = (ImageView) convertView.findViewById(R.id.pay_way_icon);
            switch (mPayMode) {
                case NO_PURSE_PAY:
                case MIX_PAY:
                    if (mSelectedPayWay == position) {
                        img.setImageResource(R.drawable.selected_pay);
                    } else {
                        img.setImageResource(R.drawable.unselected_pay);
                    }
                    break;
                case SINGLE_PAY:
                    if (!isPursePay && mSelectedPayWay == position) {
                        img.setImageResource(R.drawable.selected_pay);
                    } else {
                        img.setImageResource(R.drawable.unselected_pay);
                    }
                    break;
            }
            // Position 0 gets the WeixinPay icon and every other position the Alipay icon,
            // matching the order payOrderReq relies on.
            if (position == 0) {
                imgIcon.setImageResource(R.drawable.weixin_pay);
            } else {
                imgIcon.setImageResource(R.drawable.alipay);
            }
            textView.setText(payWayRes[position]);
            return convertView;
        }
    };

    /**
     * Picking a method under SINGLE_PAY turns the purse off, so the order is paid wholly by that
     * method. Other modes keep the current purse flag.
     */
    private ListView.OnItemClickListener mPayWaySwitcher = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSelectedPayWay = position;

            switch (mPayMode) {
                case NO_PURSE_PAY:
                case MIX_PAY:
                    changeViewByPay(mPayMode, isPursePay);
                    break;
                case SINGLE_PAY:
                    changeViewByPay(mPayMode, false);
                    break;
            }
            mPayWayAdapter.notifyDataSetChanged();
        }
    };


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Opens the result screen for this order and closes this one, the same step
            // payOrderReq takes when no third-party payment is needed.
            if (action.equals("net.briverix.android.briverix.ORDER_CALLBACK")) {
                Intent jumpIntent = new Intent(mContext, TailorOrderCallbackActivity.class);
                jumpIntent.putExtra("orderID", orderId);
                startActivity(jumpIntent);
                finish();
            }
        }
    };


    @Override
    protected void onDestroy() {
        // Drops a pending balance message so the handler does not touch views after destroy, then
        // undoes the receiver and observer set up in registerViews.
        mHandler.removeMessages(0);
        unregisterReceiver(mReceiver);
        if(balanceVmHandle!=null){
            balanceVmHandle.stop();
        }
        super.onDestroy();
    }
}
