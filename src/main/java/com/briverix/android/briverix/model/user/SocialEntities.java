/*
 * Gson model of a list of users with social details, with SocialEntity entries under "items"
 * returned by getUsers and the reported count under "itemCount".
 */
package com.briverix.android.briverix.model.user;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SocialEntities {

    @SerializedName("items")
    private List<SocialEntity> entities;

    @SerializedName("itemCount")
    private Integer count;


    public List<SocialEntity> getUsers() {
        return entities;
    }

    public Integer getCount() {
        return count;
    }
}
