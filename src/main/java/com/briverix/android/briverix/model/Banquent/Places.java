/*
 * Holds one batch of Site entries from a place list, with the batch size and overall total as the
 * server gives them; no cursor is kept here.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

//餐馆列表
public class Places  implements Serializable{
    @SerializedName("items") private ArrayList<Site> places;
    @SerializedName("itemTotalCount") private Integer totalCount; //总数
    @SerializedName("itemCount") private Integer itemCount; //当前批次
    public Integer getItemCount() {
        return itemCount;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public ArrayList<Site> getPlaces() {
        return places;
    }
}
