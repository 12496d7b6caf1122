/*
 * Holds a chef's average scores by aspect, the review count and the list of reviews behind them.
 * The score and count getters replace null with 0, so absent keys read as zeros instead of failing
 * on unboxing. The setters let the client fill in or adjust the values itself.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description :获取大厨评价列表
 */
public class SellerComment implements Serializable{
    @SerializedName("cookScore") private Float cookScore;//大厨平均菜品喜好分数
    @SerializedName("envScore") private Float envScore;//大厨平均环境分数
    @SerializedName("attitudeScore") private Float attitudeScore;//大厨服务态度平均分数
    @SerializedName("score") private Float score;//大厨平均分数
    @SerializedName("count") private Integer count;//点评的总数
    @SerializedName("comments") private ArrayList<Review> reviewList;//点评列表

    public Float getCookScore() {
        // The conditional promotes the int literal and the unboxed Float to float, so a missing
        // value comes back boxed as 0.0f, not null.
        return cookScore==null? 0 : cookScore;
    }

    public Float getEnvScore() {
        return envScore==null? 0 : envScore;
    }

    public Float getAttitudeScore() {
        return attitudeScore==null? 0 : attitudeScore;
    }

    public Float getScore() {
        return score==null? 0 : score;
    }

    public Integer getCount() {
        return count==null? 0 : count;
    }

    public ArrayList<Review> getReviewList() {
        // Unlike the numbers, the list is returned as stored and can be null.
        return reviewList;
    }

    public void setCookScore(Float cookScore) {
        this.cookScore = cookScore;
    }

    public void setEnvScore(Float envScore) {
        this.envScore = envScore;
    }

    public void setAttitudeScore(Float attitudeScore) {
        this.attitudeScore = attitudeScore;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setReviewList(ArrayList<Review> reviewList) {
        this.reviewList = reviewList;
    }
}
