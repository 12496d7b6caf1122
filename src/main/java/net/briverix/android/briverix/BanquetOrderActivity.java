/*
 * Builds a banquet order from the serialized "banquet" extra and sends it for payment. Type 1
 * banquets take a guest count against places left; other types pick a day radio button, and the
 * count means tables on that day. The price is round(unit price × quantity) minus the chosen
 * coupon, never below 0. Every quantity or day change re-asks which coupons are usable. The purse
 * balance arrives from a native observer and is applied through mHandler. Paying with the purse
 * first opens the password screen, and onActivityResult then makes the order request; otherwise
 * payOrderReq runs directly.
 */
package net.briverix.android.briverix;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Banquent.BanquentDetail;
import com.briverix.android.briverix.model.OrderAuthV3;
import com.briverix.android.briverix.model.user.Coupon;
import com.briverix.android.briverix.model.user.Coupons;
import com.briverix.android.briverix.network.Router;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.thirdopensdk.Alipay;
import com.briverix.thirdopensdk.WeixinPay;
import com.briverix.utils.StrUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import net.briverix.amber.BalanceVm;
import net.briverix.amber.BalanceVmHandle;
import net.briverix.amber.BalanceVmObserver;

import java.util.ArrayList;

/**
 * Books the banquet of the "banquet" extra and pays for it, as TailorOrderActivity pays a tailor
 * order: the number of guests (adventure) or a day and its tables (exclusive), a coupon through
 * CouponUseActivity, the purse balance with its password (PursePwValidationActivity) and/or a
 * third party. Paid, BanquetOrderCallbackActivity opens with the order.
 */
@ContentView(R.layout.activity_banquet_order)
public class BanquetOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult; PURSE_PASSWORD doubles as the use_state extra sent
     * to the password screen.
     */
    private static final int COUPON = 1;
    private static final int PURSE_PASSWORD = PursePwValidationActivity.STATE_ORDER;
    /**
     * Sent as the platform on every orderPay request.
     */
    private static final String PAY_PLATFORM = "android";

    @ViewInject(R.id.toolbar_banquet_order)
    private Toolbar mToolbar;
    @ViewInject(R.id.title_banquet_order)
    private TextView mTitleTv;
    @ViewInject(R.id.time_banquet_order)
    private TextView mTimeTv;
    @ViewInject(R.id.days_banquet_order)
    private RadioGroup mDaysGroup;
    @ViewInject(R.id.quantity_banquet_order)
    private TextView mQuantityTv;
    @ViewInject(R.id.minus_banquet_order)
    private Button mMinusBtn;
    @ViewInject(R.id.plus_banquet_order)
    private Button mPlusBtn;
    @ViewInject(R.id.coupon_holder_banquet_order)
    private LinearLayout mCouponHolder;
    @ViewInject(R.id.coupon_banquet_order)
    private TextView mCouponTv;
    @ViewInject(R.id.purse_pay_banquet_order)
    private LinearLayout mPurseHolder;
    @ViewInject(R.id.purse_balance_banquet_order)
    private TextView mBalanceTv;
    @ViewInject(R.id.purse_image_banquet_order)
    private ImageView mPurseImg;
    @ViewInject(R.id.pay_way_list_banquet_order)
    private ListView mPayWayList;
    @ViewInject(R.id.price_banquet_order)
    private TextView mPriceTv;
    @ViewInject(R.id.pay_way_banquet_order)
    private TextView mPayWayTv;
    @ViewInject(R.id.pay_banquet_order)
    private Button mPayBtn;

    private Banquent mBanquent;
    private ArrayList<BanquentDetail.BanquetSku> mDays;
    /**
     * Stays null for type 1 banquets and while no day is checked; orderPay then gets a null SKU
     * id.
     */
    private BanquentDetail.BanquetSku mDay;
    /**
     * Starts at 1 and goes back to 1 whenever another day is checked.
     */
    private int mQuantity = 1;

    private BalanceVmHandle mBalanceVmHandle;
    /**
     * Written by the balance observer; the view updates that depend on it are applied through
     * mHandler, on the thread that created the activity.
     */
    private float mBalance;
    private boolean isPursePay;
    /**
     * payWayRes holds labels and thirdPayWay holds request codes, index-aligned with the pay-way
     * list. Position 0 is the one paid through WeixinPay.
     */
    private String[] payWayRes;
    private String[] thirdPayWay;
    private int mSelectedPayWay = 0;

    private Coupons mCoupons;
    /**
     * 0 means no coupon is chosen; mCouponMoney is subtracted from the order price in payPrice().
     */
    private int mCouponID = 0;
    private int mCouponMoney;

    private android.os.Handler mHandler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                // Each balance update turns purse payment on when the balance is positive and off
                // at 0, overriding the user's toggle.
                isPursePay = mBalance > 0;
                mBalanceTv.setText("余额" + mBalance + "元");
                showPrice();
            }
            return false;
        }
    });

    /**
     * An exclusive banquet's days that can be booked: its selling SKUs with tables left.
     */
    static ArrayList<BanquentDetail.BanquetSku> openDays(BanquentDetail detail) {
        ArrayList<BanquentDetail.BanquetSku> days = new ArrayList<BanquentDetail.BanquetSku>();
        for (BanquentDetail.BanquetSku sku : detail.getBookingSkus()) {
            // SKUs with a null count are skipped. A count of 5 with 5 ordered is left out, while 5
            // with 3 ordered stays, with 2 tables left.
            if (sku.getCount() != null && sku.getCount() > sku.getOrderCount()) {
                days.add(sku);
            }
        }
        return days;
    }

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("预订饭局");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mBanquent = (Banquent) mIntent.getSerializableExtra("banquet");
        if (mBanquent == null) {
            finish();
            return;
        }
        payWayRes = getResources().getStringArray(R.array.pay_way);
        thirdPayWay = getResources().getStringArray(R.array.pay_way_str);
        mTitleTv.setText(mBanquent.getTitle());
        if (mBanquent.getTypeId() == 1) {
            mTimeTv.setText(StrUtil.getInstance(mContext).formatStartDate(mBanquent.getTime()));
            mDaysGroup.setVisibility(View.GONE);
        } else {
            if (mBanquent.getSite() != null) {
                mTimeTv.setText(mBanquent.getSite().getAddress());
            }
            showDays();
        }
        mPayWayList.setAdapter(mPayWayAdapter);
        mPayWayList.setOnItemClickListener(mPayWaySwitcher);

        mMinusBtn.setOnClickListener(this);
        mPlusBtn.setOnClickListener(this);
        mCouponHolder.setOnClickListener(this);
        mPurseHolder.setOnClickListener(this);
        mPayBtn.setOnClickListener(this);
        mCouponTv.setText(R.string.non_available);
        showPrice();
        checkUsableCoupons();

        mBalanceVmHandle = mContext.getNativeApi().moduleBalance().observerBalance();
        mBalanceVmHandle.start(new BalanceVmObserver() {
            @Override
            public void onUpdate(BalanceVm balanceVm) {
                mBalance = balanceVm.balance().getBalance();
                mHandler.sendEmptyMessage(0);
            }
        });
    }

    private void showDays() {
        mDays = openDays(mBanquent.getDetail());
        for (int i = 0; i < mDays.size(); i++) {
            BanquentDetail.BanquetSku sku = mDays.get(i);
            RadioButton day = new RadioButton(this);
            // Ids start at 1 so that checkedId - 1 indexes back into mDays.
            day.setId(i + 1);
            day.setText(sku.getDate() + " " + sku.getLowerTime() + "-" + sku.getUpperTime() + " "
                    + String.format(getString(R.string.surplus_order_table_num), sku.getCount() - sku.getOrderCount()));
            mDaysGroup.addView(day);
        }
        mDaysGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The quantity resets because each day has its own tables left, and the price and
                // coupons follow it.
                mDay = mDays.get(checkedId - 1);
                mQuantity = 1;
                showPrice();
                checkUsableCoupons();
            }
        });
        if (!mDays.isEmpty()) {
            // Checking the first day fires the listener above and sets mDay. With no open day,
            // mDay stays null, maxQuantity() is 0, and the pay button does nothing.
            mDaysGroup.check(1);
        }
    }

    /**
     * Guests of an adventure banquet within the places left; tables of the chosen day.
     */
    private int maxQuantity() {
        if (mBanquent.getTypeId() == 1) {
            // For example, an upper limit of 10 with 7 places ordered allows 3 guests.
            return mBanquent.getDetail().getUpperLimit() - mBanquent.getDetail().getOrderCount();
        }
        return mDay == null ? 0 : mDay.getCount() - mDay.getOrderCount();
    }

    private int orderPrice() {
        // Rounded to whole units: a unit price of 88.5 for 3 gives 265.5, which becomes 266.
        return Math.round(mBanquent.getPrice() * mQuantity);
    }

    private int payPrice() {
        // A coupon worth more than the order gives 0: 50 - 80 is floored to 0.
        return Math.max(0, orderPrice() - mCouponMoney);
    }

    /**
     * As TailorOrderActivity's pay modes: with the purse chosen, the purse alone when the balance
     * covers the price, else the purse plus the chosen third party.
     */
    private void showPrice() {
        mQuantityTv.setText(String.format(getString(mBanquent.getTypeId() == 1
                ? R.string.order_quantity_persons : R.string.order_quantity_tables), mQuantity));
        mPriceTv.setText(String.format(getString(R.string.order_total_price), payPrice()));
        mPurseImg.setImageResource(isPursePay ? R.drawable.selected_pay : R.drawable.unselected_pay);
        // For example, with the purse on, a balance of 100 and a price of 120, the label reads
        // purse plus the chosen third party.
        if (!isPursePay) {
            mPayWayTv.setText(getString(R.string.use) + payWayRes[mSelectedPayWay]);
        } else if (mBalance >= payPrice()) {
            mPayWayTv.setText(getString(R.string.use) + getString(R.string.purse_pay));
        } else {
            mPayWayTv.setText(getString(R.string.use) + getString(R.string.purse_pay_add) + " + "
                    + payWayRes[mSelectedPayWay]);
        }
        // Refreshes the list so its marks follow the selection rule in getView.
        mPayWayAdapter.notifyDataSetChanged();
    }

    /**
     * The chosen coupon stays only while the coupons usable at this price still list it. An
     * answer for a price changed since is left.
     */
    private void checkUsableCoupons() {
        // The price is captured to compare with the current one when the answer arrives.
        final int condition = orderPrice();
        Router.getAccountModule().couponsForWaiting(condition, mBanquent.getIdentifier(), null,
                new OneParameterExpression<Coupons>() {
                    @Override
                    public void action(Coupons coupons) {
                        // If the quantity went from 2 to 3 while the request was pending, this
                        // answer for the old price is dropped, and the newer request's answer
                        // applies.
                        if (condition != orderPrice()) {
                            return;
                        }
                        mCoupons = coupons;
                        boolean hasCoupon = false;
                        for (Coupon coupon : coupons.getCouponList()) {
                            // With no coupon chosen (id 0), the match fails unless a listed coupon
                            // has id 0, so the label is refreshed.
                            hasCoupon |= coupon.getIdentifier() == mCouponID;
                        }
                        if (!hasCoupon) {
                            mCouponID = 0;
                            mCouponMoney = 0;
                            // While the chosen coupon is still listed, its label and money are
                            // kept; the list itself is stored for CouponUseActivity either way.
                            if (coupons.getItemCount() == 0) {
                                mCouponTv.setText(R.string.non_available);
                            } else {
                                mCouponTv.setText(String.format(getString(R.string.coupon_enable_num), coupons.getItemCount()));
                            }
                            showPrice();
                        }
                    }
                }, null);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.minus_banquet_order:
            case R.id.plus_banquet_order:
                // The tried step is kept only within 1..maxQuantity(): at a maximum of 3, pressing
                // plus at 3 is ignored.
                int quantity = mQuantity + (v.getId() == R.id.plus_banquet_order ? 1 : -1);
                if (quantity >= 1 && quantity <= maxQuantity()) {
                    mQuantity = quantity;
                    showPrice();
                    checkUsableCoupons();
                }
                break;
            case R.id.coupon_holder_banquet_order:
                intent = new Intent(this, CouponUseActivity.class);
                intent.putExtra("coupons", mCoupons);
                intent.putExtra("selected_coupon_id", mCouponID);
                intent.putExtra("condition", orderPrice());
                intent.putExtra("feast_id", mBanquent.getIdentifier());
                startActivityForResult(intent, COUPON);
                break;
            case R.id.purse_pay_banquet_order:
                // The purse can be toggled only with a positive balance.
                if (mBalance > 0) {
                    isPursePay = !isPursePay;
                    showPrice();
                }
                break;
            case R.id.pay_banquet_order:
                // Stops payment when the quantity exceeds what is left, for example no open day
                // giving 0 < 1.
                if (maxQuantity() < mQuantity) {
                    return;
                }
                if (isPursePay) {
                    intent = new Intent(mContext, PursePwValidationActivity.class);
                    intent.putExtra("use_state", PURSE_PASSWORD);
                    // The payment continues in onActivityResult once a password comes back.
                    startActivityForResult(intent, PURSE_PASSWORD);
                } else {
                    // A third party alone pays: no balance is used and the password is empty.
                    payOrderReq(thirdPayWay[mSelectedPayWay], 0, "");
                }
                break;
        }
    }

    /**
     * Paid, the order goes to BanquetOrderCallbackActivity; otherwise the chosen third party gets
     * the answer's queryString, and the order stays unpaid until it pays.
     */
    private void payOrderReq(final String payWay, int useBalance, String password) {
        createDialog();
        Router.getBanquentModule().orderPay(mBanquent.getIdentifier(), mDay == null ? null : mDay.getSkuId(),
                mQuantity, mCouponID, payWay, PAY_PLATFORM, useBalance, password,
                new OneParameterExpression<OrderAuthV3>() {
                    @Override
                    public void action(OrderAuthV3 auth) {
                        finalizeDialog();
                        if (auth.getQueryString() == null) {
                            Intent intent = new Intent(mContext, BanquetOrderCallbackActivity.class);
                            intent.putExtra("order", auth.getOrder());
                            intent.putExtra("b_success", true);
                            startActivity(intent);
                            finish();
                        } else if (payWay.equals(thirdPayWay[0])) {
                            // pay() returning false is shown as the app not being installed.
                            if (!new WeixinPay(BanquetOrderActivity.this).pay(auth)) {
                                Toast.makeText(mContext, R.string.weixin_not_installed_cannot_pay, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            new Alipay(BanquetOrderActivity.this).pay(auth.getQueryString());
                        }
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
            // Only a non-null selected coupon is applied.
            if (resultCode == RESULT_OK && data.getSerializableExtra("selected_coupon") != null) {
                Coupon coupon = (Coupon) data.getSerializableExtra("selected_coupon");
                mCouponID = coupon.getIdentifier();
                mCouponMoney = coupon.getDenomination();
                mCouponTv.setText(String.format(getString(R.string.subtract_coupon), mCouponMoney));
                showPrice();
            } else if (resultCode == 1) {
                mCouponID = 0;
                checkUsableCoupons();
            }
        }
        if (requestCode == PURSE_PASSWORD && resultCode == RESULT_OK) {
            String password = data.getStringExtra("pay_password");
            // Only a 6-character password goes on; anything else leaves the order unsent.
            if (password != null && password.length() == 6) {
                // When the balance covers the price, the balance code is sent; otherwise the
                // third-party code goes with useBalance 1, so the purse and that party are
                // combined.
                payOrderReq(mBalance >= payPrice() ? getString(R.string.balance_pay)
                        : thirdPayWay[mSelectedPayWay], 1, password);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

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
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pay_way_item, null);
            }
            // A row is marked only when the purse is off or short: with a balance of 200, a price
            // of 150 and the purse on, no row is marked.
            boolean selected = mSelectedPayWay == position && (!isPursePay || mBalance < payPrice());
            ((ImageView) convertView.findViewById(R.id.pay_way_image)).setImageResource(
                    selected ? R.drawable.selected_pay : R.drawable.unselected_pay);
            ((ImageView) convertView.findViewById(R.id.pay_way_icon)).setImageResource(
                    position == 0 ? R.drawable.weixin_pay : R.drawable.alipay);
            ((TextView) convertView.findViewById(R.id.pay_way_text)).setText(payWayRes[position]);
            return convertView;
        }
    };

    /**
     * A third party chosen while the balance covers the price pays alone, as on the tailor screen.
     */
    private AdapterView.OnItemClickListener mPayWaySwitcher = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSelectedPayWay = position;
            // If the balance covers the price, picking a third party turns the purse off. When the
            // balance is short, the purse stays combined with that party.
            if (mBalance >= payPrice()) {
                isPursePay = false;
            }
            showPrice();
        }
    };

    @Override
    protected void onDestroy() {
        // Pending balance messages are dropped and the observer stopped, so no update reaches the
        // views after destruction.
        mHandler.removeMessages(0);
        if (mBalanceVmHandle != null) {
            mBalanceVmHandle.stop();
        }
        super.onDestroy();
    }
}
