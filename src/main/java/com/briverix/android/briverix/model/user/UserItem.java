package com.briverix.android.briverix.model.user;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.briverix.model.Banquent.Seller;

import java.io.Serializable;

/**
 * The signed-in user's account: the user, and the seller record when the user is a seller.
 */
public class UserItem implements Serializable {

    @SerializedName("user")
    private User user;

    @SerializedName("isSeller")
    private Boolean isSeller;

    @SerializedName("seller")
    private Seller seller;

    public User getUser() {
        return user;
    }

    public boolean isSeller() {
        return isSeller == null ? false : isSeller;
    }

    public Seller getSeller() {
        return seller;
    }
}
