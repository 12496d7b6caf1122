/*
 * Wraps the single Banquent that a response carries under its item key.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;

public class BanquentForTheme {
    @SerializedName("item")
    private Banquent banquent;

    public Banquent getBanquent() {
        return banquent;
    }
}
