/*
 * Holds a chef's public profile as Gson parses it from the JSON keys in each @SerializedName,
 * adding ratings, follow flags and counters to the TinyUser fields. Most getters return the boxed
 * field unchanged, so null means the key was absent from the response. getIsFollowing and
 * getUserId instead turn null into false and 0, so callers can work with primitives. Only the
 * following flag can change after parsing, through two setIsFollowing overloads.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.briverix.model.user.TinyUser;

import java.io.Serializable;

public class Master extends TinyUser implements Serializable,Cloneable{
    @SerializedName("isExclusive") private Boolean isExclusive;
    @SerializedName("cookScore") private Float cookScore;
    @SerializedName("attitudeScore") private Float attitudeScore;
    @SerializedName("envScore") private Float envScore;
    @SerializedName("isFollower") private Boolean isFollower;
    @SerializedName("isFollowing") private Boolean isFollowing;
    @SerializedName("followingCount") private Integer followingCount;
    @SerializedName("followerCount") private Integer followerCount;
    @SerializedName("commentCount") private Integer commentCount;
    @SerializedName("score") private Float score;
    /**
     * Bound to the key userID with that capitalization, not userId.
     */
    @SerializedName("userID") private Integer userId;
    @SerializedName("description") private String description;//大厨简介
    @SerializedName("exclusiveDescription") private String exclusiveDescription;

    public Boolean getIsExclusive() {
        return isExclusive;
    }

    public Float getCookScore() {
        return cookScore;
    }

    public Float getEnvScore() {
        return envScore;
    }

    public Float getAttitudeScore() {
        return attitudeScore;
    }

    public Boolean getIsFollower() {
        return isFollower;
    }

    /**
     * Unboxes with a null check, so a missing isFollowing reads as not following.
     */
    public boolean getIsFollowing() {
        return (isFollowing == null? false:isFollowing);
    }

    public void setIsFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public Integer getFollowingCount() {
        return followingCount;
    }

    public Integer getFollowerCount() {
        return followerCount;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public Float getScore() {
        return score;
    }

    /**
     * A missing userID reads as 0 instead of failing on unboxing.
     */
    public int getUserId() {
        return userId == null ? 0 : userId;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Unlike the boolean overload, this one can store null, which getIsFollowing then reports as
     * false.
     */
    public void setIsFollowing(Boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public String getExclusiveDescription() {
        return exclusiveDescription;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
