/*
 * Holds a venue kind's id and name as Gson reads them.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A kind of venue from the startup data.
 */
public class PlaceType implements Serializable {

    @SerializedName("ID")
    private Integer id;

    @SerializedName("name")
    private String name;

    /**
     * Returns an int, so an absent "ID" reads 0 instead of failing on unboxing null.
     */
    public int getId() {
        return id == null ? 0 : id;
    }

    public String getName() {
        return name;
    }
}
