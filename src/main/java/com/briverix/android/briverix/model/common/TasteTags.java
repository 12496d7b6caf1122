/*
 * Gson wrapper for taste tags, with the tags under "items" and the reported count under
 * "itemCount"; each getter returns null when its key is absent.
 */
package com.briverix.android.briverix.model.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TasteTags {

    @SerializedName("items")
    private List<TasteTag> tags;

    @SerializedName("itemCount")
    private Integer  count;


    public List<TasteTag> getTags() {
        return tags;
    }

    public Integer getCount() {
        return count;
    }

}
