/*
 * Gson model of a page of coupons with paging counters and a usableCouponNum field. That field has
 * no @SerializedName, so Gson reads it from the key "usableCouponNum". Setters let callers
 * overwrite the cursor, item count and usable count after parsing.
 */
package com.briverix.android.briverix.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Coupons implements Serializable {



    @SerializedName("itemCount")
    private Integer itemCount;

    @SerializedName("nextCursor")
    private Integer nextCursor;

    @SerializedName("itemTotalCount")
    private Integer totalCount;

    private Integer usableCouponNum;

    @SerializedName("items")
    private ArrayList<Coupon> couponList;

    public void setNextCursor(Integer nextCursor) {
        this.nextCursor = nextCursor;
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public void setUsableCouponNum(Integer usableCouponNum) {
        this.usableCouponNum = usableCouponNum;
    }

    public Integer getNextCursor() {
        return nextCursor;
    }

    public Integer getItemCount() {

        // Only this count has a default: a null itemCount reads as 0, while nextCursor, totalCount
        // and usableCouponNum return null when absent.
        return itemCount==null?0:itemCount;
    }

    public Integer getUsableCouponNum() {
        return usableCouponNum;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public ArrayList<Coupon> getCouponList() {
        return couponList;
    }

}
