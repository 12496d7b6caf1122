/*
 * Gson model of a list of bank cards, with BankCardInfo entries under "items" and two server
 * counts. Unlike Coupons, getCount applies no default, so a missing count returns null.
 */
package com.briverix.android.briverix.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BankCards implements Serializable{

    @SerializedName("itemCount")
    private Integer count;

    @SerializedName("itemTotalCount")
    private Integer totalCount;

    @SerializedName("items")
    private ArrayList<BankCardInfo> bankCardList;

    public Integer getCount() {
        return count;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public ArrayList<BankCardInfo> getBankCardList() {
        return bankCardList;
    }
}
