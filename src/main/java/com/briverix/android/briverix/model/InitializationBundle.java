/*
 * Wraps the Initialization that the response carries under its item key.
 */
package com.briverix.android.briverix.model;

import com.google.gson.annotations.SerializedName;

public class InitializationBundle {
    @SerializedName("item")
    public Initialization item;
}
