package net.briverix.amber;

import java.util.List;

public class JavaTransactionDetailVm extends TransactionDetailVm {

    private List<TransactionModel> mTransactions;

    JavaTransactionDetailVm(List<TransactionModel> transactions) {
        mTransactions = transactions;
    }

    @Override
    public int count() {
        return mTransactions.size();
    }

    @Override
    public TransactionModel get(int index) {
        return mTransactions.get(index);
    }

    /**
     * The sum of the amounts.
     */
    @Override
    public float amount() {
        float amount = 0;
        for (TransactionModel transaction : mTransactions) {
            amount += transaction.getAmount();
        }
        return amount;
    }
}
