/*
 * Wraps a SellerStatus that the server sends under the item key.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SellerStatusItem implements Serializable{
    @SerializedName("item") private SellerStatus sellerStatus;

    public SellerStatus getSellerStatus() {
        return sellerStatus;
    }
}
