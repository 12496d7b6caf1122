/*
 * Wraps an Orders page that the server nests under item.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SellerOrder implements Serializable{
    @SerializedName("item") private Orders orders;

    public Orders getOrders() {
        return orders;
    }
}
