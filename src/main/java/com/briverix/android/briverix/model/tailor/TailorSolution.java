/*
 * Gson model of one solution offered for a tailor order, holding a title, an image, a venue, a
 * start time, a price and service fee, a seller, a contact number and a status. Money arrives as
 * Double but is exposed only as int through the two converting getters.
 */
package com.briverix.android.briverix.model.tailor;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.briverix.model.Banquent.Seller;
import com.briverix.android.briverix.model.Banquent.Site;

import java.io.Serializable;

public class TailorSolution implements Serializable {

    @SerializedName("ID")
    private int id;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("title")
    private String title;

    @SerializedName("site")
    private Site site;

    @SerializedName("startTime")
    private String startTime;

    /**
     * Boxed, so Gson leaves it null when "price" is missing; serviceFee behaves the same.
     */
    @SerializedName("price")
    private Double price;

    @SerializedName("serviceFee")
    private Double serviceFee;

    @SerializedName("detailUrl")
    private String detailUrl;

    @SerializedName("seller")
    private Seller seller;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("createdAt")
    private String createdAt;

    @SerializedName("status")
    private String status;

    public Site getSite() { return site; }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Truncates toward zero, so 199.9 becomes 199; price must be non-null, since calling
     * intValue() on null throws NullPointerException.
     */
    public int getPrice() {
        return price.intValue();
    }

    /**
     * Uses the same truncation as getPrice, so 12.5 gives 12, and it has the same requirement that
     * the value be present.
     */
    public int getServiceFee() {
        return serviceFee.intValue();
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getStatus() { return status; }

    public Seller getSeller() { return seller; }

}
