/*
 * Holds a page of orders, or a single order under item, along with the server's time at response.
 * pullTime records when this object was built, and getCurrentServerTime combines the two to
 * estimate the server clock later.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Orders implements Serializable{
    @SerializedName("items") private List<Order> orderList;
    @SerializedName("nextCursor") private Integer nextCursor; //下一批次的起始点
    @SerializedName("itemTotalCount") private Integer totalCount; //总数
    @SerializedName("itemCount") private Integer itemCount; //当前批次
    @SerializedName("time") private Date currentServerTime;//服务器时间
    @SerializedName("item") private Order order;
    /**
     * Set at construction. Gson uses the implicit no-arg constructor, so this is the time of
     * parsing.
     */
    private long pullTime = System.currentTimeMillis();//网络请求的时间

    public Integer getNextCursor() {
        return nextCursor == null ? -1 : nextCursor;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public Integer getItemCount() {
        return itemCount;
    }

    public Order getOrder() {
        return order;
    }

    /**
     * 根据请求后经过的时间推算当前服务器时间
     * @return 服务器时间（秒）
     */
    public long getCurrentServerTime() {
        // Adds the milliseconds elapsed since pullTime to the reported server time, then divides
        // to seconds: 1,000,000 ms from the server plus 5,000 ms elapsed gives 1005. Requires time
        // to be present in the response.
        return (currentServerTime.getTime()+(System.currentTimeMillis()- pullTime))/1000;
    }

    public List<Order> getOrderList() {
        return orderList;
    }
}
