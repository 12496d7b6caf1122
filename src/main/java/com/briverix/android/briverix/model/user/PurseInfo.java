/*
 * Gson model of a purse summary, holding an ID, the balance, income, expenditure and withdrawal
 * totals, today's withdrawal count and whether a password is set. All values are boxed, so any
 * missing key returns null from its getter, and callers unboxing them must check first.
 */
package com.briverix.android.briverix.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PurseInfo implements Serializable {

    @SerializedName("ID")
    private Integer purseId;

    /**
     * Float amounts are binary approximations, so 0.1f is not exactly one tenth.
     */
    @SerializedName("balance")
    private Float balance;

    @SerializedName("income")
    private Float income;

    @SerializedName("expend")
    private Float expend;

    @SerializedName("withdrawal")
    private Float withdrawal;

    @SerializedName("withdrawalCountToday")
    private Integer withdrawalCount;

    @SerializedName("issetPassword")
    private Boolean isSetPassword;

    public Integer getPurseId() {
        return purseId;
    }

    public Float getBalance() {
        return balance;
    }

    public Float getIncome() {
        return income;
    }

    public Float getExpend() {
        return expend;
    }

    public Float getWithdrawal() {
        return withdrawal;
    }

    public Integer getWithdrawalCount() {
        return withdrawalCount;
    }

    public Boolean getIsSetPassword() {
        return isSetPassword;
    }
}
