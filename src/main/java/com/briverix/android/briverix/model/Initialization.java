/*
 * Holds the app's start-up configuration read from JSON: banners, place types, dish categories,
 * several notice and success text lists, a launch image url, a share text, a set of urls and the
 * list of open cities. Gson fills every field from its SerializedName key and the getters return
 * it as is, so any list or url is null when the response omits it. place, urls and openCities are
 * public and can be read or replaced directly as well as through getters; launchImageUrl is the
 * only field with a setter.
 */
package com.briverix.android.briverix.model;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.briverix.model.Banquent.Banquents;
import com.briverix.android.briverix.model.Banquent.MenuCategory;
import com.briverix.android.briverix.model.Banquent.PlaceType;

import java.io.Serializable;
import java.util.ArrayList;

public class Initialization {
    @SerializedName("banners")
    private ArrayList<Banquents.Banner> banners;

    @SerializedName("placeTypes")
    public ArrayList<PlaceType> place;

    @SerializedName("dishCategories")
    private ArrayList<MenuCategory> dishCategories;

    @SerializedName("reservationNotice")
    private ArrayList<String> reservationNotice;

    @SerializedName("groupReservationNotice")
    private ArrayList<String> groupReservationNotice;

    @SerializedName("orderNotice")
    private ArrayList<String> orderNotice;

    @SerializedName("groupOrderNotice")
    private ArrayList<String> groupOrderNotice;

    @SerializedName("groupOrderSuccess")
    private ArrayList<String> groupOrderSuccess;

    @SerializedName("orderSuccess")
    private ArrayList<String> orderSuccess;

    @SerializedName("launchImageUrl")
    private String launchImageUrl;

    // 后台配置的精彩大餐分享文案
    @SerializedName("feastShareText")
    private String feastShareText;

    @SerializedName("urls")
    public Urls urls;

    /**
     * Reuses Cities.City, so each open city has the same filters, categories and settings shape as
     * an entry in the city list.
     */
    @SerializedName("openCities")
    public ArrayList<Cities.City> openCities;

    public String getFeastShareText() {
        return feastShareText;
    }

    public String getLaunchImageUrl() {
        return launchImageUrl;
    }

    public void setLaunchImageUrl(String launchImageUrl) {
        this.launchImageUrl = launchImageUrl;
    }

    public ArrayList<String> getOrderSuccess() {
        return orderSuccess;
    }

    public ArrayList<String> getReservationNotice() {
        return reservationNotice;
    }

    public ArrayList<String> getGroupReservationNotice() {
        return groupReservationNotice;
    }

    public ArrayList<MenuCategory> getDishCategories() {
        return dishCategories;
    }

    public ArrayList<String> getOrderNotice() {
        return orderNotice;
    }

    public ArrayList<String> getGroupOrderNotice() {
        return groupOrderNotice;
    }

    public ArrayList<String> getGroupOrderSuccess() {
        return groupOrderSuccess;
    }

    public ArrayList<Banquents.Banner> getBanners() {
        return banners;
    }

    public ArrayList<PlaceType> getPlace() {
        return place;
    }

    public ArrayList<Cities.City> getOpenCities() {
        return openCities;
    }

    public Urls getUrls() {
        return urls;
    }

    /**
     * Four url strings read from the urls key. Urls is Serializable while Initialization is not,
     * so a Urls object can be passed on its own where a Serializable is required.
     */
    public class Urls implements Serializable {
        @SerializedName("customHistory")
        private String customHistory;

        @SerializedName("feastRecommend")
        private String feastRecommend;

        @SerializedName("sellerRecommend")
        private String sellerRecommend;

        @SerializedName("followingRecommend")
        private String followingRecommend;

        public String getCustomHistory() {
            return customHistory;
        }

        public String getFeastRecommend() {
            return feastRecommend;
        }

        public String getSellerRecommend() {
            return sellerRecommend;
        }

        public String getFollowingRecommend() {
            return followingRecommend;
        }
    }
}
