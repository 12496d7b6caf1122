/*
 * Carries the title and start time of an event as Gson reads them; both getters return the fields
 * unchanged, null when absent.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * The banquet a review was written for.
 */
public class Event implements Serializable {

    @SerializedName("title")
    private String title;

    @SerializedName("startTime")
    private Date time;

    public String getTitle() {
        return title;
    }

    public Date getTime() {
        return time;
    }
}
