package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A dish category from the startup data. BanquentMenu.categoryID refers to its id.
 */
public class MenuCategory implements Serializable {

    @SerializedName("ID")
    private Integer id;

    @SerializedName("name")
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
