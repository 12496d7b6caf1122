/*
 * Gson wrapper for a user response under "item"; getUserItem returns a new empty UserItem on each
 * call when it is absent.
 */
package com.briverix.android.briverix.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo implements Serializable{
    @SerializedName("item")
    private UserItem userItem;

    public UserItem getUserItem() {
        return userItem == null ? new UserItem() : userItem;
    }
}
