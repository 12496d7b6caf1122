/*
 * Gson model of a list of feed entries under "items" with the server's "itemCount"; both getters
 * return null when their keys are missing.
 */
package com.briverix.android.briverix.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Feeds implements Serializable {

    @SerializedName("itemCount")
    private Integer itemCount;

    @SerializedName("items")
    private ArrayList<Feed> feedList;


    public Integer getItemCount() {
        return itemCount;
    }

    public ArrayList<Feed> getFeedList() {
        return feedList;
    }

}
