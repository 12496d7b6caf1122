/*
 * Gson wrapper for a single tailor order response, with the order under "item"; getItem returns
 * null if it is absent.
 */
package com.briverix.android.briverix.model.tailor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TailorOrderDetail implements Serializable{

    @SerializedName("item")
    private TailorOrder item;

    public TailorOrder getItem() {
        return item;
    }

}
