/*
 * Describes one banquet as it appears in an order list: identity, title, start and end times,
 * cover image, attendee limits and the orders placed for it. Gson fills the fields, and the
 * getters return them unchanged except the cover URL, which is resolved through ImageUrlUtil.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.util.functional.ImageUrlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class OrderBanquent  implements Serializable{
    @SerializedName("ID") private Integer identifier;
    @SerializedName("orders") private ArrayList<Order> orders;
    @SerializedName("count") private Integer count;
    @SerializedName("orderCount") private Integer orderCount;
    @SerializedName("upperLimit") private Integer upperLimit;//人数上限
    @SerializedName("lowerLimit") private Integer lowerLimit;//人数下限
    @SerializedName("imageUrl") private String surfaceImageUrl;//宴席封面
    @SerializedName("endTime") private Date endTime;//宴席结束时间
    /**
     * Bound to the key startTime and returned by getTime.
     */
    @SerializedName("startTime") private Date time;//宴席开始时间
    @SerializedName("title") private String title;   //宴席名称

    public Integer getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public Date getTime() {
        return time;
    }

    public Date getEndTime() {
        return endTime;
    }

    /**
     * A null or empty stored path returns an empty string without calling ImageUrlUtil. Any other
     * value is passed through ImageUrlUtil.imageUrl.
     */
    public String getSurfaceImageUrl() {
        return (surfaceImageUrl != null && !surfaceImageUrl.equals("") ?
                ImageUrlUtil.imageUrl(surfaceImageUrl): "");
    }

    public Integer getLowerLimit() {
        return lowerLimit;
    }

    public Integer getUpperLimit() {
        return upperLimit;
    }

    public Integer getOrderCount() {
        return orderCount;
    }

    public Integer getCount() {
        return count;
    }

    public ArrayList<Order> getOrders() {
        return orders;
    }
}
