package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.briverix.model.user.TinyUser;

import java.io.Serializable;
import java.util.Date;

/**
 * One order placed on a banquet. typeId 1 is a seat order on an adventure banquet (quantity in
 * persons), 2 a table order on an exclusive banquet (quantity in tables).
 */
public class Order implements Serializable {

    @SerializedName("feastID")
    private Integer banquetId;

    @SerializedName("title")
    private String title;

    @SerializedName("typeID")
    private Integer typeId;

    @SerializedName("quantity")
    private Integer quantity;

    @SerializedName("mobile")
    private String phoneNumber;

    @SerializedName("remark")
    private String remark;

    @SerializedName("startTime")
    private Date startTime;

    @SerializedName("status")
    private String status;

    @SerializedName("site")
    private Site site;

    @SerializedName("user")
    private TinyUser user;

    public Integer getBanquetId() {
        return banquetId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Reads 0 when absent, as do the other counts here.
     */
    public Integer getTypeId() {
        return typeId == null ? 0 : typeId;
    }

    public Integer getQuantity() {
        return quantity == null ? 0 : quantity;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRemark() {
        return remark;
    }

    public Date getStartTime() {
        return startTime;
    }

    public OrderStatus getStatus() {
        return OrderStatus.fromString(status);
    }

    public Site getSite() {
        return site;
    }

    public TinyUser getUser() {
        return user;
    }
}
