/*
 * Shows the transaction list for one TransactionDetailType chosen by the caller, with a total line
 * built from the title and amount extras. registerViews reads detail_title, detail_amount and
 * detail_type from the launching intent and sets the header. onResume then starts an observer
 * through the native Api's balance module. Each update replaces the ListView's adapter with a new
 * PurseDetailAdapter wrapping the delivered TransactionDetailVm, so the rows show the latest
 * snapshot. The observer handle is stopped before a new one starts, and again in onDestroy.
 */
package net.briverix.android.briverix;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.utils.StrUtil;

import java.util.ArrayList;

import net.briverix.amber.Api;
import net.briverix.amber.ListChange;
import net.briverix.amber.TransactionDetailType;
import net.briverix.amber.TransactionDetailVm;
import net.briverix.amber.TransactionModel;
import net.briverix.amber.TransactionVmHandle;
import net.briverix.amber.TransactionVmObserver;

@ContentView(R.layout.activity_purse_detail)
public class PurseDetailActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.purse_detail_list)
    private ListView mListView;
    @ViewInject(R.id.add_up)
    private TextView mAddupText;

    /**
     * Set from the launching intent. mType also selects which transactions are observed and
     * decides row colour and sign in the adapter.
     */
    private String mTitle;
    private float mAmount;
    private TransactionDetailType mType;

    private Api mApi;
    private TransactionVmHandle transactionVmHandle;

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without an intent these fields stay null and zero. initByPurseDetail then calls
        // mTitle.equals, so callers are expected to supply detail_title.
        if (mIntent != null) {
            mTitle = mIntent.getStringExtra("detail_title");
            // A missing detail_amount reads as 0.
            mAmount = mIntent.getFloatExtra("detail_amount", 0);
            mType = (TransactionDetailType) mIntent.getSerializableExtra("detail_type");
        }
        initByPurseDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen starts a new observation of mType
        // in place of the last one.
        networkStep();
    }

    private void initByPurseDetail() {
        getSupportActionBar().setTitle(mTitle);
        // The title is matched against the three detail string resources that PurseFragment sends,
        // and the matching template formats mAmount. For example, a consume title with mAmount
        // 12.5 fills add_up_consume with "12.5". Any other title leaves the total line unchanged.
        if (mTitle.equals(getString(R.string.income_detail))) {
            mAddupText.setText(String.format(getString(R.string.add_up_income),
                    String.valueOf(mAmount)));
        } else if (mTitle.equals(getString(R.string.consume_detail))) {
            mAddupText.setText(String.format(getString(R.string.add_up_consume),
                    String.valueOf(mAmount)));
        } else if (mTitle.equals(getString(R.string.withdraw_detail))) {
            mAddupText.setText(String.format(getString(R.string.add_up_withdraw),
                    String.valueOf(mAmount)));
        }

    }

    private void networkStep() {
        mApi = mContext.getNativeApi();
        // Stops the earlier handle so only one observer feeds the list at a time.
        if (transactionVmHandle != null) {
            transactionVmHandle.stop();
        }
        transactionVmHandle = mApi.moduleBalance().observerTransaction(mType);
        transactionVmHandle.start(new TransactionVmObserver() {
            @Override
            public void onUpdate(ArrayList<ListChange> arrayList, TransactionDetailVm newData) {
                // Each update builds a fresh adapter instead of changing the current one. The
                // ListChange list is not read, so the whole list is redrawn every time.
                mListView.setAdapter(new PurseDetailAdapter(newData));
                mListView.deferNotifyDataSetChanged();
            }
        });
    }

    class PurseDetailAdapter extends BaseAdapter {

        /**
         * Snapshot delivered by one observer update; it is never replaced inside this adapter.
         */
        private TransactionDetailVm mTransactionData;

        public PurseDetailAdapter(TransactionDetailVm mTransactionData) {
            this.mTransactionData = mTransactionData;
        }

        @Override
        public int getCount() {
            // A null snapshot shows as an empty list.
            return mTransactionData != null ? mTransactionData.count() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than a model; getView reads rows through
            // mTransactionData.get instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.purse_detail_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TransactionModel detail = mTransactionData.get(position);
            // Finished transactions are shown in grey and ongoing ones in black.
            if (detail.getIsFinished()) {
                holder.statu.setText(R.string.finished);
                holder.statu.setTextColor(getResources().getColor(R.color.gray_ae));
            } else {
                holder.statu.setText(R.string.ongoing);
                holder.statu.setTextColor(getResources().getColor(R.color.black));
            }
            // Only INCOME gets a "+" prefix, so an amount that prints as 30 shows as "+30".
            // EXPENDITURE and WITHDRAWL share the red colour and add no prefix, so any minus sign
            // must come from getAmount itself.
            String add = "";
            switch (mType) {
                case INCOME:
                    add = "+";
                    holder.amount.setTextColor(getResources().getColor(R.color.bank_green));
                    break;
                case EXPENDITURE:
                    case WITHDRAWL:
                    holder.amount.setTextColor(getResources().getColor(R.color.banquet_red));
                    break;
            }

            holder.title.setText(detail.getTitle());
            holder.amount.setText(add + detail.getAmount());
            // The time value is formatted for display by StrUtil.formatDate.
            holder.time.setText(StrUtil.formatDate(detail.getTime()));
            return convertView;
        }
    }

    /**
     * Stopping the handle here means no further updates reach the list once the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (transactionVmHandle != null) {
            transactionVmHandle.stop();
        }
    }

    /**
     * Holds the four row views, which xUtils injects from the inflated purse_detail_item row.
     */
    class ViewHolder {
        @ViewInject(R.id.item_title)
        private TextView title;

        @ViewInject(R.id.item_time)
        private TextView time;

        @ViewInject(R.id.item_status)
        private TextView statu;

        @ViewInject(R.id.item_amount)
        private TextView amount;

        public ViewHolder(View convertView) {
            ViewUtils.inject(this, convertView);
        }
    }
}
