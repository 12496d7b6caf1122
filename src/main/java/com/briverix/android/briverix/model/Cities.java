/*
 * Models the city list returned under the item key. Each City carries its categories, banquet
 * types, search setting, filters and CBD entries. getDefaultCityInstance builds a City outside
 * cityList with only id and name set, so all its lists and its search setting stay null.
 */
package com.briverix.android.briverix.model;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.briverix.model.Banquent.BanquentType;
import com.briverix.android.briverix.model.Banquent.CityFilter;
import com.briverix.android.briverix.model.Banquent.SearchSetting;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description:城市列表Model
 */

public class Cities implements Serializable {
    @SerializedName("item")
    private ArrayList<City> cityList;

    public ArrayList<City> getCityList() {
        return cityList;
    }

    /**
     * Creates a new City on each call, with a fixed id and name. City is an inner class, so
     * constructing one needs this Cities instance, which is why this is an instance method rather
     * than a static one.
     */
    public City getDefaultCityInstance() {
        City defaultCity = new City();
        defaultCity.setCityId(45055);
        defaultCity.setCityName("上海");
        return defaultCity;
    }

    public class City implements Serializable {
        @SerializedName("ID")
        private Integer cityId;
        @SerializedName("name")
        private String cityName;
        @SerializedName("categories")
        private ArrayList<CityCategory> categories;
        @SerializedName("feastTypes")
        private ArrayList<BanquentType> banquentTypes;
        @SerializedName("searchSettings")
        private SearchSetting searchSetting;
        @SerializedName("filters")
        private ArrayList<CityFilter> filters;
        @SerializedName("CBDs")
        private ArrayList<CityCBDs> CBDs;
        /**
         * serviceID is public and read directly; it is the only City field without a getter.
         */
        @SerializedName("serviceID")
        public Integer serviceID;

        public String getCityName() {
            return cityName;
        }

        public Integer getCityId() {
            return cityId;
        }

        public void setCityId(Integer cityId) {
            this.cityId = cityId;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public ArrayList<CityCategory> getCategories() {
            return categories;
        }

        public ArrayList<BanquentType> getBanquentTypes() {
            return banquentTypes;
        }

        public SearchSetting getSearchSetting() {
            return searchSetting;
        }

        public ArrayList<CityFilter> getFilters() {
            return filters;
        }

        public ArrayList<CityCBDs> getCBDs() {
            return CBDs;
        }
    }

    /**
     * categoryId is a primitive int, so a missing ID reads as 0, never null.
     */
    public class CityCategory implements Serializable {
        @SerializedName("ID")
        private int categoryId;
        @SerializedName("name")
        private String categoryName = "name";

        public String getCategoryName() {
            return categoryName;
        }

        public int getCategoryId() {
            return categoryId;
        }
    }

    /**
     * CBDId is a primitive int as well, so a missing ID reads as 0.
     */
    public class CityCBDs implements Serializable {
        @SerializedName("ID")
        private int CBDId;
        @SerializedName("name")
        private String CBDName = "name";

        public String getCBDName() {
            return CBDName;
        }

        public int getCBDId() {
            return CBDId;
        }
    }
}
