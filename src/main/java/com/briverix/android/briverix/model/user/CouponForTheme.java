/*
 * Gson wrapper for a single-coupon response, with the coupon under "item"; getCoupon returns null
 * if it is absent.
 */
package com.briverix.android.briverix.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CouponForTheme implements Serializable {

    @SerializedName("item")
    private Coupon coupon;

    public Coupon getCoupon() {
        return coupon;
    }
}
