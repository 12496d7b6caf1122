package com.briverix.android.briverix.model;

import com.briverix.android.briverix.model.Banquent.Order;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The payment authorisation for an order; queryString is the order string handed to Alipay. A
 * banquet's booking also carries its order.
 */
public class OrderAuthV3 implements Serializable {

    @SerializedName("queryString")
    private String queryString;

    @SerializedName("item")
    private Order order;

    public String getQueryString() {
        return queryString;
    }

    public Order getOrder() {
        return order;
    }
}
