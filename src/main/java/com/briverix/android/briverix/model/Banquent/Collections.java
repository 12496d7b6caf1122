/*
 * Holds one page of a Banquent list read from JSON, together with the paging fields the response
 * carries. All numeric fields are boxed Integers, so they read as null, not 0, when the JSON lacks
 * them, unlike the defaulting getters in BanquentDetail. The class shares its simple name with
 * java.util.Collections, so code in this package that means the JDK class must name it in full, as
 * BanquentDetail does.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Collections implements Serializable, Cloneable {
    @SerializedName("apiVersion")
    private String apiVersion;
    @SerializedName("kind")
    private String kind;
    @SerializedName("itemCount")
    private Integer itemCount;
    @SerializedName("itemTotalCount")
    private Integer itemTotalCount;

    @SerializedName("items")
    private ArrayList<Banquent> banquetList;

    @SerializedName("nextCursor")
    private Integer nextCursor;

    public Integer getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(Integer nextCursor) {
        this.nextCursor = nextCursor;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public Integer getItemCount() {
        return itemCount;
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public Integer getItemTotalCount() {
        return itemTotalCount;
    }

    public void setItemTotalCount(Integer itemTotalCount) {
        this.itemTotalCount = itemTotalCount;
    }

    public ArrayList<Banquent> getBanquetList() {
        return banquetList;
    }

    public void setBanquetList(ArrayList<Banquent> banquetList) {
        this.banquetList = banquetList;
    }
}
