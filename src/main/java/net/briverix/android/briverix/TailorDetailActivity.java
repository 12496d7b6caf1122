/*
 * Loads one tailor order by the "orderId" extra and shows its status, dates, dining info, budget
 * and solutions, the last through an inner adapter over mSolutions. Until the load finishes, the
 * status comes from the "status" extra. Tapping a solution sends its fields to
 * TailorHandleActivity; when that returns with isModified, the order is reloaded and mModified
 * set, which finish reports to the caller. Status codes become text by matching parallel code and
 * description arrays.
 */
package net.briverix.android.briverix;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.android.briverix.model.Banquent.Seller;
import com.briverix.android.briverix.model.tailor.TailorOrder;
import com.briverix.android.briverix.model.tailor.TailorOrderDetail;
import com.briverix.android.briverix.model.tailor.TailorSolution;
import com.briverix.android.briverix.model.user.TinyUser;
import com.briverix.android.briverix.network.Router;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.utils.StrUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One tailor order with its solutions; a solution opens TailorHandleActivity. Closing returns
 * result 1001 with "modified", true once a solution was handled here or the starter said so with
 * "hasModified".
 */
@ContentView(R.layout.activity_tailor_detail)
public class TailorDetailActivity extends BaseActivity {

    /**
     * This request code ties onActivityResult to openSolution.
     */
    private static final int REQUEST_HANDLE = 1;

    @ViewInject(R.id.toolbar_detail_tailor)
    private Toolbar mToolbar;
    @ViewInject(R.id.status_detail_tailor)
    private TextView mStatusText;
    @ViewInject(R.id.date_detail_tailor)
    private TextView mDateText;
    @ViewInject(R.id.info_detail_tailor)
    private TextView mInfoText;
    @ViewInject(R.id.budget_detail_tailor)
    private TextView mBudgetText;
    @ViewInject(R.id.empty_detail_tailor)
    private TextView mEmptyText;
    @ViewInject(R.id.list_detail_tailor)
    private ListView mListView;

    /**
     * It is −1 when the extra is missing and is sent to the server unchanged.
     */
    private int mOrderId;
    /**
     * It starts from the "hasModified" extra, so a change reported before this screen is still
     * passed back, and afterwards is only ever set to true.
     */
    private boolean mModified;
    /**
     * showOrder sets it from the loaded detail, and openSolution passes its status on.
     */
    private TailorOrder mOrder;
    /**
     * Cleared and refilled in place by showOrder; the adapter and the click listener both index
     * it.
     */
    private ArrayList<TailorSolution> mSolutions = new ArrayList<>();
    private SolutionAdapter mAdapter;

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.tailor_detail_title);
        mOrderId = mIntent.getIntExtra("orderId", -1);
        mModified = mIntent.getBooleanExtra("hasModified", false);
        // A provisional status from the extra, replaced when showOrder runs.
        mStatusText.setText(statusText(mIntent.getStringExtra("status")));
        mAdapter = new SolutionAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes mSolutions directly.
                openSolution(mSolutions.get(position));
            }
        });
        loadOrder();
    }

    private void loadOrder() {
        // The dialog is closed in both callbacks, whether the load succeeds or fails.
        createDialog();
        Router.getTailorModule().getOrderDetail(mOrderId, new OneParameterExpression<TailorOrderDetail>() {
            @Override
            public void action(TailorOrderDetail detail) {
                finalizeDialog();
                showOrder(detail.getItem());
            }
        }, new OneParameterExpression<String>() {
            @Override
            public void action(String s) {
                finalizeDialog();
                // The server's error text is shown as it is.
                Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showOrder(TailorOrder order) {
        mOrder = order;
        mStatusText.setText(statusText(order.getStatus()));
        mDateText.setText(StrUtil.getInstance(mContext).formatTailorDate(order.getDates()));
        // For example, the dining type, two spaces, the quantity, then the people string.
        mInfoText.setText(order.getDiningType() + "  " + order.getQuantity() + getString(R.string.people));
        // The lower and upper price fill the two %d slots of the fixed text.
        mBudgetText.setText(String.format("人均预算：%d-%d元", order.getExpectedPriceLower(), order.getExpectedPriceUpper()));
        mSolutions.clear();
        if (order.getSolutions() != null) {
            mSolutions.addAll(order.getSolutions());
        }
        // The empty text shows only when the order has no solutions, including when the list is
        // null.
        mEmptyText.setVisibility(mSolutions.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private void openSolution(TailorSolution solution) {
        Seller seller = solution.getSeller();
        Intent intent = new Intent(this, TailorHandleActivity.class);
        intent.putExtra("tailorStatus", mOrder.getStatus());
        intent.putExtra("detailUrl", solution.getDetailUrl());
        intent.putExtra("status", solution.getStatus());
        intent.putExtra("title", solution.getTitle());
        // A solution with no site sends an empty address.
        intent.putExtra("address", solution.getSite() == null ? "" : solution.getSite().getAddress());
        intent.putExtra("time", formatTime(solution.getStartTime()));
        intent.putExtra("price", solution.getPrice());
        intent.putExtra("fee", solution.getServiceFee());
        intent.putExtra("solutionID", solution.getId());
        intent.putExtra("orderID", mOrderId);
        // The seller travels as a TinyUser holding nickname, image URL and user id.
        intent.putExtra("seller", new TinyUser(seller.getNickname(), seller.getImageUrl(), seller.getUserId()));
        startActivityForResult(intent, REQUEST_HANDLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with isModified true counts; a cancelled or unchanged return keeps the
        // current list.
        if (requestCode == REQUEST_HANDLE && resultCode == RESULT_OK
                && data.getBooleanExtra("isModified", false)) {
            mModified = true;
            // Reloading refreshes the solution statuses after a change.
            loadOrder();
        }
    }

    @Override
    public void finish() {
        // Back presses and every other call to finish pass through here, so the caller always gets
        // code 1001 and the "modified" flag.
        Intent data = new Intent();
        data.putExtra("modified", mModified);
        setResult(1001, data);
        super.finish();
    }

    /**
     * The code at index i maps to the description at index i. A null or unknown status gives an
     * empty string.
     */
    private String statusText(String status) {
        String[] codes = getResources().getStringArray(R.array.tailor_status_code);
        String[] descs = getResources().getStringArray(R.array.tailor_status_desc);
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(status)) {
                return descs[i];
            }
        }
        return "";
    }

    private String solutionStatusText(String status) {
        // A null or empty solution status gets a fixed text of its own instead of an array lookup.
        if (status == null || status.equals("")) {
            return "待处理";
        }
        String[] codes = getResources().getStringArray(R.array.solution_status_code);
        String[] descs = getResources().getStringArray(R.array.solution_status_desc);
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(status)) {
                return descs[i];
            }
        }
        return "";
    }

    /**
     * The server's time, e.g. "2016-05-01T18:00:00+08:00", as "5月1日 18:00".
     */
    private static String formatTime(String time) {
        try {
            // Parses the ISO form with its offset, then formats in the device's time zone. If
            // parsing fails, the raw string is returned.
            return new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.CHINA).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    private class SolutionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSolutions.size();
        }

        @Override
        public Object getItem(int position) {
            return mSolutions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and every field is set again below.
            if (convertView == null) {
                convertView = LayoutInflater.from(TailorDetailActivity.this).inflate(R.layout.item_tailor_solution, parent, false);
            }
            TailorSolution solution = mSolutions.get(position);
            ((TextView) convertView.findViewById(R.id.title_solution_tailor)).setText(solution.getTitle());
            ((TextView) convertView.findViewById(R.id.status_solution_tailor)).setText(solutionStatusText(solution.getStatus()));
            ((TextView) convertView.findViewById(R.id.address_solution_tailor)).setText(
                    solution.getSite() == null ? "" : solution.getSite().getAddress());
            ((TextView) convertView.findViewById(R.id.time_solution_tailor)).setText(formatTime(solution.getStartTime()));
            ((TextView) convertView.findViewById(R.id.price_solution_tailor)).setText(String.format(
                    getString(R.string.tailor_solution_price), solution.getPrice() + solution.getServiceFee(), solution.getServiceFee()));
            return convertView;
        }
    }
}
