/*
 * Wraps search conditions sent under item: a list of hot strings and key-to-values time ranges.
 * getHots and getRange return null when item is absent, so callers need not touch condition
 * directly.
 */
package com.briverix.android.briverix.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Conditions {
    @SerializedName("item")
    private Condition condition;

    public ArrayList<String> getHots() {
        return condition == null ? null : condition.hots;
    }

    public ArrayList<TimeRange> getRange() {
        return condition == null ? null : condition.timeRange;
    }

    public class Condition {
        @SerializedName("hot")
        public ArrayList<String> hots;

        @SerializedName("timeRange")
        public ArrayList<TimeRange> timeRange;
    }

    public class TimeRange {
        @SerializedName("key")
        public String key;

        @SerializedName("value")
        public ArrayList<String> value;
    }
}
