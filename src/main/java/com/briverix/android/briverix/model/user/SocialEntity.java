/*
 * Extends TinyUser with location IDs, a cuisine count and follow flags for a user in a social
 * list. The follow getters map null to false, so a JSON null or a setter call with null reads as
 * not following.
 */
package com.briverix.android.briverix.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SocialEntity extends TinyUser implements Serializable {



    @SerializedName("cityID")
    private Integer cityId;

    @SerializedName("provinceID")
    private Integer provinceId;

    @SerializedName("cuisineCount")
    private Integer recommendationGourmetCount;


    @SerializedName("isFollower")
    private Boolean isFollower = false;

    @SerializedName("isFollowing")
    private Boolean isFollowing = false;

    /**
     * Accepts null; isFollowing() then reports false.
     */
    public void setIsFollowing(Boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public Boolean isFollower(){
        return isFollower == null?false:isFollower;

    }

    public Boolean isFollowing() {
        return isFollowing == null?false:isFollowing;
    }

    public Integer getProvinceId() {
        return provinceId;
    }

    public Integer getCityId() {
        return cityId;
    }

    public Integer getRecommendationGourmetCount() {
        return recommendationGourmetCount;
    }

}
