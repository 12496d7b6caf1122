/*
 * Gson wrapper for a single-purse response, with the PurseInfo under "item"; getPurseInfo returns
 * null if it is absent.
 */
package com.briverix.android.briverix.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PurseForTheme implements Serializable {

    @SerializedName("item")
    private PurseInfo purseInfo;

    public PurseInfo getPurseInfo() {
        return purseInfo;
    }
}
