/*
 * Wraps one page of OrderBanquent items with its counts, the cursor for the next page and the
 * server time of the response.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class OrderBanquents  implements Serializable {
    @SerializedName("items") private ArrayList<OrderBanquent> orderBanquents;
    /**
     * These counts are kept as strings, unlike the Integer counts in Orders and Places.
     */
    @SerializedName("itemTotalCount") private String totalCount; //总数
    @SerializedName("itemCount") private String itemCount; //当前批次
    @SerializedName("nextCursor") private Integer nextCursor; //下一批次的起始点
    @SerializedName("time") private Date currentServerTime;

    public String getItemCount() {
        return itemCount;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public ArrayList<OrderBanquent> getOrderBanquents() {
        return orderBanquents;
    }

    /**
     * A missing cursor is reported as -1, the same value Orders uses, so callers can test a single
     * sentinel.
     */
    public Integer getNextCursor() {
        return nextCursor==null ? -1 : nextCursor;
    }

    public Date getCurrentServerTime() {
        return currentServerTime;
    }
}
