/*
 * Holds a venue as Gson reads it: address, business-district name, route guide picture and link,
 * region ids and a review status string. Most getters return fields as read; the guide image goes
 * through ImageUrlUtil, and the status string becomes a PlaceStatus only when asked, so an unknown
 * or missing value gives noStatus rather than breaking parsing. Only the address can be changed
 * after reading.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.util.functional.ImageUrlUtil;

import java.io.Serializable;

/**
 * A venue where banquets are held, with its region ids and review status.
 */
public class Site implements Serializable {

    @SerializedName("ID")
    private Integer id;

    @SerializedName("address")
    private String address;

    @SerializedName("cbdName")
    private String cbdName;

    @SerializedName("guideImage")
    private String guideImage;

    @SerializedName("guideLink")
    private String guideLink;

    /**
     * Region ids are returned as read and may be null; unlike the counts in other models, they
     * have no 0 default.
     */
    @SerializedName("provinceID")
    private Integer provinceId;

    @SerializedName("cityID")
    private Integer cityId;

    @SerializedName("countyID")
    private Integer countyId;

    /**
     * Stays a raw string; getPlaceStatus maps it anew on each call.
     */
    @SerializedName("status")
    private String status;

    public Integer getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Lets a caller replace the address on the object in place.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getCbdName() {
        return cbdName;
    }

    /**
     * The route picture, resolved through ImageUrlUtil.
     */
    public String getGuideImage() {
        return ImageUrlUtil.imageUrl(guideImage);
    }

    public String getGuideLink() {
        return guideLink;
    }

    public Integer getProvinceId() {
        return provinceId;
    }

    public Integer getCityId() {
        return cityId;
    }

    public Integer getCountyId() {
        return countyId;
    }

    public PlaceStatus getPlaceStatus() {
        return PlaceStatus.fromString(status);
    }

    public enum PlaceStatus {
        reviewing,
        passed,
        noStatus;

        /**
         * "reviewing" and "passed" map to their constants; null or any other string gives
         * noStatus.
         */
        public static PlaceStatus fromString(String status) {
            if (status == null) {
                return noStatus;
            }
            switch (status) {
                case "reviewing":
                    return reviewing;
                case "passed":
                    return passed;
                default:
                    return noStatus;
            }
        }
    }
}
