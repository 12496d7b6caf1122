/*
 * Represents one recommendation block: an ID, a title, a URL and the banquets it lists. Gson can
 * use the explicit no-arg constructor to create it, and the getters return the parsed fields
 * unchanged, null when a key is absent.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Recommend implements Serializable{
    @SerializedName("ID") private Integer ID;
    @SerializedName("feasts") private ArrayList<Banquent> feasts;
    @SerializedName("url") private String url;
    @SerializedName("title") private String title;

    public Recommend() {
    }

    public Integer getID() {
        return ID;
    }

    public ArrayList<Banquent> getFeasts() {
        return feasts;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
