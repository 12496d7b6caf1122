/*
 * Fills a read-only screen from the "order" extra in one pass in registerViews; nothing is loaded
 * from the server and nothing can be changed here.
 */
package net.briverix.android.briverix;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.briverix.android.briverix.model.Banquent.Order;
import com.briverix.android.briverix.model.Banquent.OrderStatus;
import com.briverix.utils.StrUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * One order placed on the seller's banquet, passed in as "order": the banquet, the guest, what
 * was booked and for when, where, the guest's phone and remark, and whether it is paid.
 */
@ContentView(R.layout.activity_banquet_order_detail)
public class BanquetOrderDetailActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.order_detail_title)
    private TextView mTitleView;
    @ViewInject(R.id.order_detail_guest)
    private TextView mGuestView;
    @ViewInject(R.id.order_detail_quantity)
    private TextView mQuantityView;
    @ViewInject(R.id.order_detail_time)
    private TextView mTimeView;
    @ViewInject(R.id.order_detail_address)
    private TextView mAddressView;
    @ViewInject(R.id.order_detail_phone)
    private TextView mPhoneView;
    @ViewInject(R.id.order_detail_remark)
    private TextView mRemarkView;
    @ViewInject(R.id.order_detail_status)
    private TextView mStatusView;

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Order order = (Order) mIntent.getSerializableExtra("order");
        mTitleView.setText(order.getTitle());
        mGuestView.setText(getString(R.string.order_detail_guest, order.getUser().getNickName()));
        // The unit follows the type: type 2 appends the "part" string and any other type the
        // "people" string, so 3 with type 2 reads 3 followed by the "part" text.
        mQuantityView.setText(order.getQuantity()
                + getString(order.getTypeId() == 2 ? R.string.part : R.string.people));
        // Time and address stay blank when the order lacks them.
        if (order.getStartTime() != null) {
            mTimeView.setText(StrUtil.getInstance(mContext).formatStartDate(order.getStartTime()));
        }
        if (order.getSite() != null) {
            mAddressView.setText(order.getSite().getAddress());
        }
        mPhoneView.setText(getString(R.string.order_detail_phone, order.getPhoneNumber()));
        String remark = order.getRemark();
        // A null or whitespace-only remark shows the "none" string instead; for example, "  "
        // shows that string.
        mRemarkView.setText(getString(R.string.order_detail_remark,
                remark == null || remark.trim().isEmpty() ? getString(R.string.none) : remark));
        // Only Unpaid shows unpaid; every other status is shown as paid.
        mStatusView.setText(order.getStatus() == OrderStatus.Unpaid
                ? R.string.order_detail_unpaid : R.string.order_detail_paid);
    }
}
