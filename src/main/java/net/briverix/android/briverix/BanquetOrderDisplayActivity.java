/*
 * Shows an order read-only from the "order" extra and finishes at once when the extra is missing.
 * Fields the order lacks are left as the layout has them. The review button appears only for an
 * order that is not Unpaid and whose start time has passed, and it hands the same order to
 * ReviewActivity.
 */
package net.briverix.android.briverix;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.android.briverix.model.Banquent.Order;
import com.briverix.android.briverix.model.Banquent.OrderStatus;
import com.briverix.utils.StrUtil;

import java.util.Date;

/**
 * Shows the order passed in the "order" extra. Once the banquet has started, the order's banquet
 * can be reviewed.
 */
@ContentView(R.layout.activity_banquet_order_display)
public class BanquetOrderDisplayActivity extends BaseActivity {

    @ViewInject(R.id.order_display_toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.order_display_title)
    private TextView mTitleTv;
    @ViewInject(R.id.order_display_time)
    private TextView mTimeTv;
    @ViewInject(R.id.order_display_address)
    private TextView mAddressTv;
    @ViewInject(R.id.order_display_quantity)
    private TextView mQuantityTv;
    @ViewInject(R.id.order_display_status)
    private TextView mStatusTv;
    @ViewInject(R.id.order_display_host)
    private TextView mHostTv;
    @ViewInject(R.id.order_display_mobile)
    private TextView mMobileTv;
    @ViewInject(R.id.order_display_remark)
    private TextView mRemarkTv;
    @ViewInject(R.id.order_display_review_btn)
    private Button mReviewBtn;

    private Order mOrder;

    @Override
    protected void registerViews() {
        mOrder = (Order) mIntent.getSerializableExtra("order");
        // Leaves before the toolbar or any view is touched, so nothing below reads a null order.
        if (mOrder == null) {
            finish();
            return;
        }
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.order_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTitleTv.setText(mOrder.getTitle());
        if (mOrder.getStartTime() != null) {
            mTimeTv.setText(StrUtil.getInstance(mContext).formatStartDate(mOrder.getStartTime()));
        }
        if (mOrder.getSite() != null) {
            mAddressTv.setText(mOrder.getSite().getAddress());
        }
        // Type 2 is booked by the table, type 1 by the seat.
        mQuantityTv.setText(String.format(getString(mOrder.getTypeId() == 2
                ? R.string.order_quantity_tables : R.string.order_quantity_persons), mOrder.getQuantity()));
        // Only the unpaid state is written; any other status leaves the text from the layout.
        if (mOrder.getStatus() == OrderStatus.Unpaid) {
            mStatusTv.setText(R.string.order_status_unpaid);
        }
        // Each optional line is written only when its value exists.
        if (mOrder.getUser() != null) {
            mHostTv.setText(String.format(getString(R.string.order_host), mOrder.getUser().getNickName()));
        }
        if (mOrder.getPhoneNumber() != null) {
            mMobileTv.setText(String.format(getString(R.string.order_mobile), mOrder.getPhoneNumber()));
        }
        if (mOrder.getRemark() != null) {
            mRemarkTv.setText(String.format(getString(R.string.order_remark), mOrder.getRemark()));
        }

        // The start time must be strictly before now and the order not Unpaid; for example, a paid
        // order that started yesterday shows the button, while a missing start time keeps it
        // hidden.
        if (mOrder.getStatus() != OrderStatus.Unpaid && mOrder.getStartTime() != null
                && mOrder.getStartTime().before(new Date())) {
            mReviewBtn.setVisibility(View.VISIBLE);
            mReviewBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ReviewActivity.class);
                    intent.putExtra("order", mOrder);
                    startActivity(intent);
                }
            });
        }
    }
}
