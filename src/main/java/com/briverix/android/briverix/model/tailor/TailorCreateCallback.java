/*
 * Gson model of the response to creating a tailor order, where the new order's numeric ID sits
 * under "item" and is read with getItem().getId().
 */
package com.briverix.android.briverix.model.tailor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TailorCreateCallback implements Serializable {

    @SerializedName("item")
    private TailorCreateOrderId item;

    public class TailorCreateOrderId implements Serializable {
        @SerializedName("ID")
        private int id;

        public int getId() { return id; }
    }

    public TailorCreateOrderId getItem() { return item; }

}
