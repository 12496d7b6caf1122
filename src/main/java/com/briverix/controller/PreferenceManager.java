package com.briverix.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.briverix.entity.AuthorInfo;

/**
 * The app's stored settings and session, in one SharedPreferences file.
 */
public class PreferenceManager {

    private static final String PREFERENCES_NAME = "briverix_preferences";

    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_CURRENT_USER = "current_user";
    private static final String KEY_AVATAR_PATH = "avatar_path";
    private static final String KEY_SELECTED_BANK_ID = "selected_bank_id";
    private static final String KEY_AUTO_START_ENABLED = "auto_start_enabled";
    private static final String KEY_RECEIVE_CHAT_MESSAGE = "receive_chat_message";
    private static final String KEY_THIRD_PARTY_USER_NAME = "third_party_user_name";
    private static final String KEY_THIRD_PARTY_HEAD_PATH = "third_party_head_path";
    private static final String KEY_THIRD_PARTY_USER_ID = "third_party_user_id";

    private static PreferenceManager mInstance;

    private Context mContext;
    private SharedPreferences mPreferences;

    private PreferenceManager(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application; a new application (as each Robolectric test has) gets its own.
     */
    public static synchronized PreferenceManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (mInstance == null || mInstance.mContext != application) {
            mInstance = new PreferenceManager(application);
        }
        return mInstance;
    }

    /**
     * The access token of the signed-in session, or null when nobody is signed in.
     */
    public String getAccessToken() {
        return mPreferences.getString(KEY_ACCESS_TOKEN, null);
    }

    public void saveAccessToken(String accessToken) {
        mPreferences.edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    /**
     * The id of the user signed in last, or 0 when there is none.
     */
    public int getStoredUserId() {
        return mPreferences.getInt(KEY_USER_ID, 0);
    }

    public void saveUserId(int userId) {
        mPreferences.edit().putInt(KEY_USER_ID, userId).apply();
    }

    /**
     * The signed-in user as JSON, or null when nobody is signed in.
     */
    public String getCurrentUser() {
        return mPreferences.getString(KEY_CURRENT_USER, null);
    }

    public void saveCurrentUser(String userJson) {
        mPreferences.edit().putString(KEY_CURRENT_USER, userJson).apply();
    }

    /**
     * What the last third-party login stored: name, avatar and user id, each null when not stored.
     */
    public AuthorInfo getThirdPartyLoginMsg() {
        Integer userId = mPreferences.contains(KEY_THIRD_PARTY_USER_ID)
                ? mPreferences.getInt(KEY_THIRD_PARTY_USER_ID, 0) : null;
        return new AuthorInfo(mPreferences.getString(KEY_THIRD_PARTY_USER_NAME, null),
                mPreferences.getString(KEY_THIRD_PARTY_HEAD_PATH, null), userId);
    }

    public void saveAvatarPath(String avatarPath) {
        mPreferences.edit().putString(KEY_AVATAR_PATH, avatarPath).apply();
    }

    /**
     * Remembers the bank card last used for a withdrawal.
     */
    public void saveSelectedBankId(int bankId) {
        mPreferences.edit().putInt(KEY_SELECTED_BANK_ID, bankId).apply();
    }

    public void saveAutoStartEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_AUTO_START_ENABLED, enabled).apply();
    }

    /**
     * Whether chat messages are to be received; on unless turned off.
     */
    public boolean receiveChatMessage(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_RECEIVE_CHAT_MESSAGE, true);
    }
}
