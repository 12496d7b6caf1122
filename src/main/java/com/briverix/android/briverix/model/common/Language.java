/*
 * Gson model of one language option, where JSON "title" fills the code and "value" fills the
 * display name, with no setters.
 */
package com.briverix.android.briverix.model.common;

import com.google.gson.annotations.SerializedName;

public class Language {

    @SerializedName("title")
    private String  code;

    @SerializedName("value")
    private String  name;


    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
