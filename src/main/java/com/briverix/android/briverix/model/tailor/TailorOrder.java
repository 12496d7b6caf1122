/*
 * Gson-mapped, Serializable record of one tailor order, holding identifiers, requested dates and
 * places, party size, a price range, contact details, a coupon value, a status, the offered
 * solutions and the ordering user. Each field has a plain getter and setter, so the object works
 * both as parsed server data and as a mutable holder that callers fill in. Nothing here validates
 * or converts values: dates, status and creation time stay raw strings, and lists stay exactly as
 * Gson or a setter left them.
 */
package com.briverix.android.briverix.model.tailor;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.briverix.model.user.User;

import java.io.Serializable;
import java.util.ArrayList;

public class TailorOrder implements Serializable{

    /**
     * Primitive, so a missing "ID" reads as 0 rather than null; the same holds for placeTypeID,
     * quantity, both price bounds and couponDenomination.
     */
    @SerializedName("ID")
    private int id;

    @SerializedName("tradeNo")
    private String tradeNo;

    /**
     * The list is null when the key is absent, as are dates and solutions, so callers check before
     * iterating.
     */
    @SerializedName("cbdIDs")
    private ArrayList<Integer> cbdIDs;

    @SerializedName("placeTypeID")
    private int placeTypeID;

    /**
     * Kept as raw strings with no parsing, unlike models elsewhere that declare Date fields and
     * let Gson convert them.
     */
    @SerializedName("dates")
    private ArrayList<String> dates;

    @SerializedName("diningType")
    private String diningType;

    @SerializedName("quantity")
    private int quantity;

    /**
     * The two bounds are independent ints, and nothing here requires lower to be at most upper, so
     * separate setter calls can leave them crossed, e.g. lower 300 with upper 200.
     */
    @SerializedName("expectedPriceLower")
    private int expectedPriceLower;

    @SerializedName("expectedPriceUpper")
    private int expectedPriceUpper;

    @SerializedName("audioUrl")
    private String audioUrl;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("couponDenomination")
    private int couponDenomination;

    @SerializedName("createAt")
    private String createAt;

    /**
     * Primitive boolean, so it is false when the key is missing.
     */
    @SerializedName("isCommented")
    private boolean isCommented;

    /**
     * Raw server string; no enum conversion happens in this class.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("solutions")
    private ArrayList<TailorSolution> solutions;

    @SerializedName("user")
    private User user;

    private String platform;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public ArrayList<Integer> getCbdIDs() {
        return cbdIDs;
    }

    public void setCbdIDs(ArrayList<Integer> cbdIDs) {
        this.cbdIDs = cbdIDs;
    }

    public int getPlaceTypeID() {
        return placeTypeID;
    }

    public void setPlaceTypeID(int placeTypeID) {
        this.placeTypeID = placeTypeID;
    }

    public ArrayList<String> getDates() {
        return dates;
    }

    public void setDates(ArrayList<String> dates) {
        this.dates = dates;
    }

    public String getDiningType() {
        return diningType;
    }

    public void setDiningType(String diningType) {
        this.diningType = diningType;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getExpectedPriceLower() {
        return expectedPriceLower;
    }

    public void setExpectedPriceLower(int expectedPriceLower) {
        this.expectedPriceLower = expectedPriceLower;
    }

    public int getExpectedPriceUpper() {
        return expectedPriceUpper;
    }

    public void setExpectedPriceUpper(int expectedPriceUpper) {
        this.expectedPriceUpper = expectedPriceUpper;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getCouponDenomination() {
        return couponDenomination;
    }

    public void setCouponDenomination(int couponDenomination) {
        this.couponDenomination = couponDenomination;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public boolean isCommented() {
        return isCommented;
    }

    public void setIsCommented(boolean isCommented) {
        this.isCommented = isCommented;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList<TailorSolution> getSolutions() {
        return solutions;
    }

    public void setSolutions(ArrayList<TailorSolution> solutions) {
        this.solutions = solutions;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

}
