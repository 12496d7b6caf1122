/*
 * Gson model of one page of tailor orders, holding the orders under "items" plus paging counters.
 * nextCursor, itemCount and itemTotalCount are primitive ints, so a missing key reads as 0 and a
 * caller cannot tell 0 from an absent value. The list itself is null when "items" is missing.
 */
package com.briverix.android.briverix.model.tailor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TailorOrderList implements Serializable{

    @SerializedName("apiVersion")
    private String apiVersion;

    @SerializedName("kind")
    private String kind;

    @SerializedName("nextCursor")
    private int nextCursor;

    @SerializedName("itemCount")
    private int itemCount;

    @SerializedName("itemTotalCount")
    private int itemTotalCount;

    @SerializedName("items")
    private ArrayList<TailorOrder> items;

    public String getApiVersion() {
        return apiVersion;
    }

    public String getKind() {
        return kind;
    }

    public int getNextCursor() {
        return nextCursor;
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getItemTotalCount() {
        return itemTotalCount;
    }

    public ArrayList<TailorOrder> getItems() {
        return items;
    }

}
