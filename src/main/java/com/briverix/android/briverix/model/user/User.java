package com.briverix.android.briverix.model.user;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.util.Optional;
import com.briverix.android.util.functional.ImageUrlUtil;

import java.io.Serializable;

/**
 * The full user with profile and counters. The Optionals are built in the getters, so the object
 * goes through Gson and Java serialization as plain fields.
 */
public class User implements Serializable {

    @SerializedName("ID")
    private Integer identifier;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("imageUrl")
    private String avatarURL;

    @SerializedName("profile")
    private Profile profile;

    @SerializedName("isFollowing")
    private Boolean isFollowing;

    @SerializedName("followerCount")
    private Integer followerCount;

    @SerializedName("favoriteCount")
    private Integer favoriteCount;

    @SerializedName("attendCount")
    private Integer attendCount;

    @SerializedName("meetCount")
    private Integer meetCount;

    @SerializedName("isSeller")
    public boolean isSeller;

    public Integer getIdentifier() {
        return identifier;
    }

    public Optional<String> getNickname() {
        return Optional.ofNullable(nickname);
    }

    public Optional<String> getAvatarURL() {
        return Optional.ofNullable(ImageUrlUtil.imageUrl(avatarURL));
    }

    /**
     * Like getAvatarURL, with "_avatar" appended to URLs of the image host, as Account does.
     */
    public Optional<String> getAvatarURLSmall() {
        String url = ImageUrlUtil.imageUrl(avatarURL);
        if (url != null && url.startsWith("http://briverix")) {
            url = url + "_avatar";
        }
        return Optional.ofNullable(url);
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }

    /**
     * Creates and stores an empty Profile when none was read, so this never returns null.
     */
    public Profile getProfile() {
        if (profile == null) {
            profile = new Profile();
        }
        return profile;
    }

    public String getProfileMobile() {
        return getProfile().getMobile();
    }

    public boolean getIsFollowing() {
        return isFollowing == null ? false : isFollowing;
    }

    /**
     * The counters read 0 when absent.
     */
    public Integer getFollowerCount() {
        return followerCount == null ? 0 : followerCount;
    }

    public void setFollowerCount(Integer followerCount) {
        this.followerCount = followerCount;
    }

    public Integer getFavoriteCount() {
        return favoriteCount == null ? 0 : favoriteCount;
    }

    public Integer getAttendCount() {
        return attendCount == null ? 0 : attendCount;
    }

    public Integer getMeetCount() {
        return meetCount == null ? 0 : meetCount;
    }
}
