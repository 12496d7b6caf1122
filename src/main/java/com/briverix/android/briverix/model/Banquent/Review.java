/*
 * Represents one user review of a banquet: reviewer, text, overall and per-aspect scores, the
 * banquet itself and attached images. getEvent and getImageUrls shape the raw data for display.
 * The first substitutes an empty Event, and the second turns stored paths into thumbnail URLs.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.util.functional.ImageUrlUtil;
import com.briverix.android.briverix.model.user.TinyUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Review implements Serializable {
    /**
     * Suffix appended to each resolved image URL in getImageUrls.
     */
    private static final String FEAST_THUMB = "_mobileFeastThumbnail";
    private static final String DEFAULT_USER_AVATAR = "http://images.example/common/default_user.png";

    @SerializedName("ID") private Integer identifier;
    @SerializedName("user") private TinyUser reviewer;
    @SerializedName("content") private String content;//用户评价
    @SerializedName("score") private Float score;//平均分
    @SerializedName("cookScore") private Integer cookScore;//菜品得分
    @SerializedName("attitudeScore") private Integer attitudeScore;//服务得分
    @SerializedName("envScore") private Integer envScore;//环境得分
    @SerializedName("feast") private Event event;//宴席
    @SerializedName("imageUrls") private ArrayList<String> imageUrls;//评论图片地址列表
    @SerializedName("createdAt") private Date createdAt;//点评时间

    public Integer getCookScore() {
        return cookScore;
    }

    public Integer getEnvScore() {
        return envScore;
    }

    public Integer getAttitudeScore() {
        return attitudeScore;
    }

    public Integer getIdentifier() {
        return identifier;
    }

    public String getContent() {
        return content;
    }

    public Float getScore() {
        return score;
    }

    public Event getEvent() {
        // When the key was absent, a fresh empty Event is returned on each call and not stored, so
        // changes made to it are lost.
        return (event == null? new Event() : event);
    }

    public TinyUser getReviewer() {
        return reviewer;
    }

    /**
     * 评论图片
     * @return 缩略图地址列表，不含默认头像
     */
    public ArrayList<String> getImageUrls() {
        // Builds a new list on each call, so changing the result does not touch imageUrls.
        ArrayList<String> strings = new ArrayList<>();
        if(imageUrls != null){
            for(String url:this.imageUrls){
                url = ImageUrlUtil.imageUrl(url);
                // Compares after resolution, so any entry that resolves to the default avatar is
                // dropped. Every other resolved URL u is added as u + "_mobileFeastThumbnail".
                if(!url.equals(DEFAULT_USER_AVATAR))
                    strings.add(url+FEAST_THUMB);
            }
        }
        return strings;
    }

}
