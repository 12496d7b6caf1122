/*
 * registerViews reads the balance, subscribes to the bank-card view model and wires the Next
 * button. The observer keeps mBankCard in step with the model's first card, and the button reads
 * that field when it is pressed. A valid amount goes with the card's id to the password screen;
 * this screen stays open and WithdrawalResultActivity closes it later. The subscription started
 * here is stopped in onDestroy.
 */
package net.briverix.android.briverix;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import net.briverix.amber.BankCardModel;
import net.briverix.amber.BankCardVm;
import net.briverix.amber.BankCardVmHandle;
import net.briverix.amber.BankCardVmObserver;
import net.briverix.amber.ListChange;

import java.util.ArrayList;

/**
 * Takes the amount to withdraw, at most the "balance" extra, to the user's bank card, then asks
 * for the purse password (PursePwValidationActivity in withdrawal mode).
 */
@ContentView(R.layout.activity_withdrawal_amount)
public class WithdrawalAmountActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.withdrawal_bank_card)
    private TextView mBankCardText;
    @ViewInject(R.id.withdrawal_balance)
    private TextView mBalanceText;
    @ViewInject(R.id.withdrawal_amount)
    private EditText mAmountEdit;
    @ViewInject(R.id.withdrawal_next)
    private Button mNextBtn;

    /**
     * This is the cap for the amount. It is 0 when the extra is missing, and then every positive
     * amount fails the check.
     */
    private float mBalance;
    /**
     * Holds the first card of the latest update, or null when there is none or no update has come
     * yet; Next refuses to go on while it is null.
     */
    private BankCardModel mBankCard;
    private BankCardVmHandle mBankCardVmHandle;

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.withdrawal_amount_title);
        mBalance = mIntent.getFloatExtra("balance", 0f);
        mBalanceText.setText(getString(R.string.withdrawal_balance, String.valueOf(mBalance)));

        mBankCardVmHandle = mContext.getNativeApi().moduleBalance().observerBankCard();
        mBankCardVmHandle.start(new BankCardVmObserver() {
            @Override
            public void onUpdate(ArrayList<ListChange> changes, BankCardVm vm) {
                // Each update replaces the shown card; only index 0 is used, so further cards
                // never appear here.
                if (vm.count() == 0) {
                    mBankCard = null;
                    mBankCardText.setText(R.string.withdrawal_no_card);
                } else {
                    mBankCard = vm.get(0);
                    mBankCardText.setText(getString(R.string.withdrawal_card, mBankCard.getBankName(),
                            mBankCard.getNumber()));
                }
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBankCard == null) {
                    Toast.makeText(mContext, R.string.withdrawal_no_card, Toast.LENGTH_SHORT).show();
                    return;
                }
                String text = mAmountEdit.getText().toString().trim();
                float amount;
                try {
                    amount = Float.parseFloat(text);
                } catch (NumberFormatException e) {
                    amount = 0f; // empty or not a number, such as "."
                }
                // An amount equal to the balance is allowed: with a balance of 100, "100" passes,
                // while "100.01", "0" and "-5" are refused.
                if (amount <= 0 || amount > mBalance) {
                    Toast.makeText(mContext, R.string.withdrawal_amount_invalid, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(mContext, PursePwValidationActivity.class);
                intent.putExtra("use_state", PursePwValidationActivity.STATE_WITHDRAWAL);
                intent.putExtra("bank_id", mBankCard.getId());
                // The amount is put as a float extra, so the receiver has to read it with
                // getFloatExtra.
                intent.putExtra("withdraw_amount", amount);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the start call in registerViews.
        mBankCardVmHandle.stop();
    }
}
