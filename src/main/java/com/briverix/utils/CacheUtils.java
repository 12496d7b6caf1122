package com.briverix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small JSON caches kept in SharedPreferences: the selected city and the last loaded page of each
 * attendee.
 */
public class CacheUtils {
    private static final String PREFERENCE_NAME = "briverix_cache";
    private static final String KEY_SELECTED_CITY = "selected_city";
    private static final String KEY_ATTENDEE_PREFIX = "attendee_";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The JSON of the selected city, or null when none has been saved.
     */
    public static String getSelectedCity(Context context) {
        return getPreferences(context).getString(KEY_SELECTED_CITY, null);
    }

    public static void saveSelectedCity(String cityJson, Context context) {
        getPreferences(context).edit().putString(KEY_SELECTED_CITY, cityJson).apply();
    }

    /**
     * The cached JSON of the user's page, or null when it was never saved.
     */
    public static String getAttendee(int userId, Context context) {
        return getPreferences(context).getString(KEY_ATTENDEE_PREFIX + userId, null);
    }

    public static void saveAttendee(String attendeeJson, int userId, Context context) {
        getPreferences(context).edit().putString(KEY_ATTENDEE_PREFIX + userId, attendeeJson).apply();
    }
}
