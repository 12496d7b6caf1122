/*
 * Wallet tab that shows the balance, income, consumption and withdrawal totals, and opens the
 * detail, withdrawal and agreement screens. onCreateView inflates and wires the layout once,
 * registers a receiver for the purse-update broadcast, and calls networkStep. networkStep requires
 * a logged-in user before opening a BalanceVmHandle on the native Api. Each balance update stores
 * the BalanceModel in mPurseData, fills the four totals, enables withdrawal, and broadcasts a
 * main-balance update when the new model differs from the stored one. onDestroy unregisters the
 * receiver and stops the handle.
 */
package net.briverix.android.briverix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.android.briverix.network.Router;
import com.briverix.controller.ActivityTask;

import net.briverix.amber.Api;
import net.briverix.amber.BalanceModel;
import net.briverix.amber.BalanceVm;
import net.briverix.amber.BalanceVmHandle;
import net.briverix.amber.BalanceVmObserver;
import net.briverix.amber.TransactionDetailType;

public class PurseFragment extends ChildFragment implements View.OnClickListener {
    public static final String TAG = "PurseFragment";

    /**
     * Root view cached so that later onCreateView calls return the same inflated tree.
     */
    private View mContentView;

    private View mIncomeContent;
    private View mConsumeContent;
    private View mWithdrawContent;
    private Button mWithdrawBtn;

    private TextView mBalanceText;
    private TextView mIncomeText;
    private TextView mConsumeText;
    private TextView mWithdrawText;
    private TextView mProtocol;

    /**
     * Latest balance snapshot. It stays null until the first update with a balance, and onClick
     * ignores taps until then.
     */
    private BalanceModel mPurseData;

    /**
     * Page opened in CommonWebViewActivity when the agreement text is tapped.
     */
    private String purse_use_protocol = "http://mobile.example/agreement/wallet";

    private Api mAmberApi;
    /**
     * Null until networkStep runs with a logged-in user; refreshData uses this to decide between
     * starting and refreshing.
     */
    private BalanceVmHandle balanceVmHandle;

    @Override
    public boolean isParent() {
        return true;
    }

    public static PurseFragment newInstance() {
        return new PurseFragment();
    }

    /**
     * Empty override; loading is done by the private no-argument networkStep below.
     */
    @Override
    public void networkStep(boolean bRefresh) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // When reused, the cached view is first detached from its old parent, because an Android
        // view can have only one parent. The early return also skips the receiver registration and
        // networkStep below, so those run once per fragment instance.
        if (mContentView != null) {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
            return mContentView;
        }
        mContentView = inflater.inflate(R.layout.fragment_purse, null);

        mIncomeContent = mContentView.findViewById(R.id.income_content);
        mConsumeContent = mContentView.findViewById(R.id.consume_content);
        mWithdrawContent = mContentView.findViewById(R.id.withdraw_content);
        mWithdrawBtn = (Button) mContentView.findViewById(R.id.withdraw_btn);

        mBalanceText = (TextView) mContentView.findViewById(R.id.purse_balance);
        mIncomeText = (TextView) mContentView.findViewById(R.id.purse_income);
        mConsumeText = (TextView) mContentView.findViewById(R.id.purse_consume);
        mWithdrawText = (TextView) mContentView.findViewById(R.id.purse_withdraw);

        mProtocol = (TextView) mContentView.findViewById(R.id.purse_use_protocol);

        // Registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("andoird.briverix.ACTION_PURSE_UPDATE");
        getActivity().registerReceiver(mReceiver, filter);

        mIncomeContent.setOnClickListener(this);
        mConsumeContent.setOnClickListener(this);
        mWithdrawContent.setOnClickListener(this);
        mWithdrawBtn.setOnClickListener(this);
        mProtocol.setOnClickListener(this);

        // Withdrawal stays disabled until the first balance update arrives.
        mWithdrawBtn.setEnabled(false);

        networkStep();

        return mContentView;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
    }

    private void networkStep() {
        // With no current user, the activity is asked to show login and no handle is created.
        // balanceVmHandle stays null, so a later refreshData retries this whole method.
        if (!Router.getInstance().getCurrentUser().isPresent()) {
            ((BaseActivity)getActivity()).notifyLogin(null);
            return;
        }
        mAmberApi = ((ActivityTask)getActivity().getApplicationContext()).getNativeApi();
        balanceVmHandle = mAmberApi.moduleBalance().observerBalance();
        balanceVmHandle.start(new BalanceVmObserver() {
            @Override
            public void onUpdate(BalanceVm newData) {
                // Updates without a balance are skipped entirely, leaving the previous figures and
                // button state on screen.
                if (newData.balance() == null)
                    return;

                // The main-balance broadcast is sent only when an earlier snapshot exists and is
                // not equal to the new one, so the first load never sends it.
                if (mPurseData != null) {
                    if (!newData.balance().equals(mPurseData)) {
                        Intent intent = new Intent();
                        intent.setAction("andoird.briverix.ACTION_MAIN_BANANCE_UPDATE");
                        getActivity().sendBroadcast(intent);
                    }
                }

                mWithdrawBtn.setEnabled(true);
                mPurseData = newData.balance();
                mBalanceText.setText(String.valueOf(mPurseData.getBalance()));
                mIncomeText.setText(String.valueOf(mPurseData.getIncome()));
                mConsumeText.setText(String.valueOf(mPurseData.getConsumption()));
                mWithdrawText.setText(String.valueOf(mPurseData.getWithdrawal()));
            }
        });
    }

    /**
     * Resets the shown totals to zero and disables withdrawal, but keeps mPurseData. Exceptions
     * are swallowed, such as when the views were never created and are still null.
     */
    public void clearData() {
        try {
            mBalanceText.setText("0");
            mIncomeText.setText("0");
            mConsumeText.setText("0");
            mWithdrawText.setText("0");
            mWithdrawBtn.setEnabled(false);
        } catch (Exception e) {
        }
    }

    /**
     * Starts observing if no handle exists yet; otherwise it asks the existing handle to refresh.
     */
    public void refreshData() {
        if (balanceVmHandle == null) {
            networkStep();
        } else {
            balanceVmHandle.refresh();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("andoird.briverix.ACTION_PURSE_UPDATE")) {
                refreshData();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Taps do nothing until a snapshot exists and a user is logged in.
        if(mPurseData == null) {
            return;
        }
        if (!Router.getInstance().getCurrentUser().isPresent()) {
            return;
        }
        switch (v.getId()) {
            case R.id.income_content:
                intent2Detail(getString(R.string.income_detail), mPurseData.getIncome(),
                        TransactionDetailType.INCOME);
                break;
            case R.id.consume_content:
                intent2Detail(getString(R.string.consume_detail), mPurseData.getConsumption(),
                        TransactionDetailType.EXPENDITURE);
                break;
            case R.id.withdraw_content:
                intent2Detail(getString(R.string.withdraw_detail), mPurseData.getWithdrawal(),
                        TransactionDetailType.WITHDRAWL);
                break;
            case R.id.withdraw_btn:
                // Withdrawal opens only when the balance is nonzero and no withdrawal has been
                // counted. For example, a balance of 50 with a withdrawal count of 1 shows the
                // once-only hint instead.
                if (mPurseData.getBalance() == 0) {
                    Toast.makeText(getActivity(), R.string.balance_zero, Toast.LENGTH_SHORT).show();
                } else if (mPurseData.getWithdrawalCount() >= 1) {
                    Toast.makeText(getActivity(), R.string.withdraw_once_hint, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Intent intent = new Intent(getActivity(), WithdrawalAmountActivity.class);
                    intent.putExtra("balance", mPurseData.getBalance());
                    startActivity(intent);
                }
                break;

            case R.id.purse_use_protocol:
                Intent webIntent = new Intent(getActivity(), CommonWebViewActivity.class);
                webIntent.putExtra("content_url", purse_use_protocol);
                // Opened with FLAG_ACTIVITY_NEW_TASK, so the web view starts in a new task rather
                // than on this activity's stack.
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(webIntent);
                break;
        }
    }

    /**
     * Packs the three extras that PurseDetailActivity reads in registerViews. The title must be
     * one of its three detail strings for the total line there to be filled.
     */
    private void intent2Detail(String title, float value, TransactionDetailType type) {
        Intent intent = new Intent(getActivity(), PurseDetailActivity.class);
        intent.putExtra("detail_title", title);
        intent.putExtra("detail_amount", value);
        intent.putExtra("detail_type", type);
        startActivity(intent);
    }

    /**
     * Undoes the receiver registration from onCreateView and stops the balance observer before the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mReceiver);
        if (balanceVmHandle != null) {
            balanceVmHandle.stop();
        }
        super.onDestroy();
    }

}
