/*
 * Wraps the person profile that the server sends under the item key.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//用户界面
public class PersonHomePage  implements Serializable{
    @SerializedName("item") private PersonInfo userInfo;

    public PersonInfo getUserInfo() {
        return userInfo;
    }
}
