package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The dishes of one category on a banquet's menu. categoryID 0 means no category.
 */
public class BanquentMenu implements Serializable {

    @SerializedName("categoryID")
    private Integer categoryID;

    @SerializedName("categoryName")
    private String categoryName;

    @SerializedName("dishes")
    private ArrayList<String> dishes;

    public BanquentMenu(Integer categoryID, String categoryName, ArrayList<String> dishes) {
        this.categoryID = categoryID;
        this.categoryName = categoryName;
        this.dishes = dishes;
    }

    public Integer getCategoryID() {
        return categoryID == null ? 0 : categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * The stored, editable list; an empty one is created and stored when none was read.
     */
    public ArrayList<String> getDishes() {
        if (dishes == null) {
            dishes = new ArrayList<String>();
        }
        return dishes;
    }
}
