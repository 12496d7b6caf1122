/*
 * Immutable value for the balance figures: the balance, income, consumption and withdrawal amounts
 * as floats, a withdrawal count, and whether a password is set. It has getters only,
 * field-by-field equals and hashCode, and a one-line toString.
 */
package net.briverix.amber;

public final class BalanceModel {

    public BalanceModel(

            float balance
            ,
            float income
            ,
            float consumption
            ,
            float withdrawal
            ,
            int  withdrawalCount
            ,
            boolean  hasPassword
    )
    {
        this.mBalance = balance;
        this.mIncome = income;
        this.mConsumption = consumption;
        this.mWithdrawal = withdrawal;
        this.mWithdrawalCount = withdrawalCount;
        this.mHasPassword = hasPassword;
    }

    /**
     * Package-private final fields, set once in the constructor and read directly by equals and
     * hashCode.
     */
    final float mBalance;

    final float mIncome;

    final float mConsumption;

    final float mWithdrawal;

    final int mWithdrawalCount;

    final boolean mHasPassword;

    public float getBalance(){
        return mBalance;
    }

    public float getIncome(){
        return mIncome;
    }

    public float getConsumption(){
        return mConsumption;
    }

    public float getWithdrawal(){
        return mWithdrawal;
    }

    public int getWithdrawalCount(){
        return mWithdrawalCount;
    }

    public boolean getHasPassword(){
        return mHasPassword;
    }

    /**
     * Returns false for null or any other type, since instanceof fails; otherwise all six fields
     * must match, with the floats compared by ==.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BalanceModel) {
            BalanceModel other = (BalanceModel) obj;
            return

                    this.mBalance == other.mBalance &&
                    this.mIncome == other.mIncome &&
                    this.mConsumption == other.mConsumption &&
                    this.mWithdrawal == other.mWithdrawal &&
                    this.mWithdrawalCount == other.mWithdrawalCount &&
                    this.mHasPassword == other.mHasPassword
                    ;
        }
        return false;
    }

    /**
     * Starts at 17 and, for each field in declaration order, multiplies by 31 and adds the field's
     * bits, wrapping on int overflow; the boolean adds 1 for true and 0 for false, so two models
     * that differ only in mHasPassword hash exactly one apart.
     */
    @Override
    public int hashCode() {
        int result = 17;

        result = 31 * result + (Float.floatToIntBits(mBalance));

        result = 31 * result + (Float.floatToIntBits(mIncome));

        result = 31 * result + (Float.floatToIntBits(mConsumption));

        result = 31 * result + (Float.floatToIntBits(mWithdrawal));

        result = 31 * result + (mWithdrawalCount);

        result = 31 * result + (mHasPassword ? 1 : 0);

        return result;
    }

    @Override
    public String toString() {
        // Produces for example BalanceModel{mBalance=1.5,mIncome=2.0,...,mHasPassword=true}, with
        // no spaces after the commas.
        return "BalanceModel{" +
                "mBalance=" + mBalance +
                "," + "mIncome=" + mIncome +
                "," + "mConsumption=" + mConsumption +
                "," + "mWithdrawal=" + mWithdrawal +
                "," + "mWithdrawalCount=" + mWithdrawalCount +
                "," + "mHasPassword=" + mHasPassword +
                "}";
    }
}
