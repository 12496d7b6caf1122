package com.briverix.android.briverix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The payment authorisation for an order; queryString is the order string handed to Alipay.
 */
public class OrderAuthV3 implements Serializable {

    @SerializedName("queryString")
    private String queryString;

    public String getQueryString() {
        return queryString;
    }
}
