/*
 * Collects a user's profile page data: the user, optional seller details, the banquets they
 * attended and hosted, and their reviews.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.briverix.model.user.User;

import java.io.Serializable;
import java.util.ArrayList;

public class PersonInfo implements Serializable{
    @SerializedName("seller") private Seller sellerInfo;
    @SerializedName("attendFeasts") private ArrayList<Banquent> lastAttendEvent;
    @SerializedName("hostFeasts") private ArrayList<Banquent> lastHostEvent;
    @SerializedName("comments") private ArrayList<Review> comments;
    @SerializedName("user") private User user;

    public Seller getSellerInfo() {
        return sellerInfo;
    }

    public ArrayList<Banquent> getLastAttendEvent() {
        // Creates and keeps an empty list when the key was absent. Callers therefore never get
        // null, and later additions stay on this object.
        if(lastAttendEvent == null){
            lastAttendEvent = new ArrayList<Banquent>();
        }
        return lastAttendEvent;
    }

    public User getUser() {
        return user;
    }
}
