/*
 * Holds a page of gallery images read from JSON, with its cursor and counts. Each GalleryItem
 * keeps its raw url, and getUrl passes it through ImageUrlUtil.imageUrl on every call; items and
 * the counts are null when the JSON omits them.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.util.functional.ImageUrlUtil;

import java.util.ArrayList;

public class HostGallery {
    @SerializedName("nextCursor")
    private Integer nextCursor;

    @SerializedName("itemCount")
    private Integer itemCount;

    @SerializedName("itemTotalCount")
    private Integer itemTotalCount;

    @SerializedName("items")
    private ArrayList<GalleryItem> items;

    public Integer getNextCursor() {
        return nextCursor;
    }

    public Integer getItemCount() {
        return itemCount;
    }

    public Integer getItemTotalCount() {
        return itemTotalCount;
    }

    public ArrayList<GalleryItem> getItems() {
        return items;
    }

    public class GalleryItem {
        @SerializedName("url")
        String url;

        public String getUrl() {
            return ImageUrlUtil.imageUrl(url);
        }
    }
}
