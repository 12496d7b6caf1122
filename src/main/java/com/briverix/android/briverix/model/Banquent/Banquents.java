package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.util.functional.ImageUrlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A banquet answer: a page of banquets ("items" with cursor and counts), a single banquet
 * ("item"), or the home feed (banners, topics, recommended and followed banquets, sellers).
 */
public class Banquents implements Serializable {

    @SerializedName("items")
    private ArrayList<Banquent> banquentList;

    @SerializedName("item")
    private Banquent banquent;

    @SerializedName("nextCursor")
    private Integer nextCursor;

    @SerializedName("itemCount")
    private Integer itemCount;

    @SerializedName("itemTotalCount")
    private Integer totalCount;

    @SerializedName("banners")
    private ArrayList<Banner> banners;

    @SerializedName("collectionBanners")
    private List<Topic> collectionBanners;

    @SerializedName("recommendFeasts")
    private List<Recommend> recommendFeasts;

    @SerializedName("followingFeasts")
    private List<Banquent> followingFeasts;

    @SerializedName("recommendSellers")
    private List<Seller> recommendSellers;

    /**
     * Creates and stores an empty list when "items" is absent, so callers can append to it.
     */
    public ArrayList<Banquent> getBanquentList() {
        if (banquentList == null) {
            banquentList = new ArrayList<Banquent>();
        }
        return banquentList;
    }

    public Banquent getBanquent() {
        return banquent;
    }

    /**
     * An absent cursor reads as -1, meaning no further page.
     */
    public Integer getNextCursor() {
        return nextCursor == null ? -1 : nextCursor;
    }

    public Integer getItemCount() {
        return itemCount == null ? 0 : itemCount;
    }

    public Integer getTotalCount() {
        return totalCount == null ? 0 : totalCount;
    }

    /**
     * The home-feed lists are returned as read, null when absent.
     */
    public ArrayList<Banner> getBanners() {
        return banners;
    }

    public List<Topic> getCollectionBanners() {
        return collectionBanners;
    }

    public List<Recommend> getRecommendFeasts() {
        return recommendFeasts;
    }

    public List<Banquent> getFollowingFeasts() {
        return followingFeasts;
    }

    public List<Seller> getRecommendSellers() {
        return recommendSellers;
    }

    /**
     * A home-page banner: a picture that opens a web page.
     */
    public static class Banner implements Serializable {
        @SerializedName("ID")
        private Integer identifier;

        @SerializedName("imageUrl")
        private String imageUrl;

        @SerializedName("url")
        private String linkUrl;

        public Integer getIdentifer() {
            return identifier;
        }

        public String getImageUrl() {
            return ImageUrlUtil.imageUrl(imageUrl);
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }

    /**
     * A themed collection of banquets shown on the home page.
     */
    public static class Topic implements Serializable {
        @SerializedName("ID")
        private Integer id;

        @SerializedName("title")
        private String title;

        @SerializedName("imageUrl")
        private String imageUrl;

        public Integer getID() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return ImageUrlUtil.imageUrl(imageUrl);
        }
    }
}
