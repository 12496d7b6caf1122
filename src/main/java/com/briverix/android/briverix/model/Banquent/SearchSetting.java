/*
 * Carries the server's flags for whether sorting and filtering are offered.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchSetting implements Serializable{
    @SerializedName("sort") private Boolean isSort; //允许排序
    @SerializedName("filter") private Boolean isFilter; //允许过滤

    public Boolean isSort() {
        // A missing key counts as disabled.
        return isSort==null ? false : isSort;
    }

    public Boolean isFilter() {
        return isFilter==null ? false : isFilter;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so an absent flag shows as null here even though isSort and
        // isFilter report false.
        return "SearchSetting{" +
                "isSort=" + isSort +
                ", isFilter=" + isFilter +
                '}';
    }
}
