/*
 * Gson model of one taste tag, mapping JSON "title" to its name and "imageUrl" to its image
 * address; it has no setters.
 */
package com.briverix.android.briverix.model.common;

import com.google.gson.annotations.SerializedName;

public class TasteTag {

    @SerializedName("title")
    private String  name;

    @SerializedName("imageUrl")
    private String  imageURL;


    public String getName() {
        return name;
    }

    public String getImageURL() {
        return imageURL;
    }
}
