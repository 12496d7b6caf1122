/*
 * Gson wrapper that reads a list of Account objects from the JSON key "item".
 */
package com.briverix.android.briverix.model.user;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Accounts {
    @SerializedName("item")
    ArrayList<Account> items;

}
