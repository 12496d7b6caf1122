/*
 * Immutable transaction row returned by TransactionDetailVm.get: title, time, finished flag and a
 * float amount. It has toString but no equals or hashCode, so instances compare by identity.
 */
package net.briverix.amber;

import java.util.Date;

public final class TransactionModel {
    final String mTitle;
    final Date mTime;
    final boolean mIsFinished;
    /**
     * float keeps about seven significant digits, so large or long-decimal amounts are stored
     * approximately.
     */
    final float mAmount;

    public TransactionModel(
            String title,
            Date time,
            boolean isFinished,
            float amount) {
        this.mTitle = title;
        this.mTime = time;
        this.mIsFinished = isFinished;
        this.mAmount = amount;
    }

    public String getTitle() {
        return mTitle;
    }

    public Date getTime() {
        return mTime;
    }

    public boolean getIsFinished() {
        return mIsFinished;
    }

    public float getAmount() {
        return mAmount;
    }

    @Override
    public String toString() {
        return ("TransactionModel{" +
                ("mTitle=" + mTitle) + "," + ("mTime=" + mTime) + "," + ("mIsFinished=" + mIsFinished) +
                "," + ("mAmount=" + mAmount) + "}");
    }
}
