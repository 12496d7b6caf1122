/*
 * Gson model of one coupon, holding a code, title, notice, denomination, validity window, use
 * time, a numeric condition and a status. Gson parses the dates into java.util.Date using its
 * configured date format. getStatus turns the raw status string into CouponStatus.
 */
package com.briverix.android.briverix.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Coupon implements Serializable {

    @SerializedName("ID")
    private Integer  identifier;

    @SerializedName("code")
    private String code;

    @SerializedName("title")
    private String title;

    @SerializedName("notice")
    private String notice;

    @SerializedName("denomination")
    private Integer denomination;

    @SerializedName("startTime")
    private Date startTime;

    @SerializedName("endTime")
    private Date endTime;

    @SerializedName("useTime")
    private Date useTime;

    @SerializedName("status")
    private String status;

    @SerializedName("condition")
    private Float condition;

    public Date getUseTime() {
        return useTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Integer getIdentifier() {
        return identifier;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public Integer getDenomination() {
        return denomination;
    }

    public String getNotice() {
        return notice;
    }

    /**
     * Converts on every call; status must be non-null, because formatString switches on it and a
     * switch on a null String throws NullPointerException, while unknown strings give
     * CouponStatus.Null.
     */
    public CouponStatus getStatus(){
        return CouponStatus.formatString(status);
    }

    /**
     * Stores the raw string, so pass the lowercase form; for example, CouponStatus.Used.toString()
     * gives "used", which getStatus maps back to Used.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
