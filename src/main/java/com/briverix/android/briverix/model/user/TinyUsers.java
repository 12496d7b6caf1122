/*
 * Wraps a list of TinyUser read from "items"; getUsers returns it as read, null when absent.
 */
package com.briverix.android.briverix.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TinyUsers implements Serializable {

    @SerializedName("items")
    private List<TinyUser> users;

    public List<TinyUser> getUsers() {
        return users;
    }
}
