package com.briverix.android.briverix.model.user;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.util.Optional;
import com.briverix.android.util.functional.ImageUrlUtil;

import java.io.Serializable;

/**
 * The short form of a user: id, nickname and avatar. Master and SocialEntity extend it, so its JSON
 * names must stay clear of theirs.
 */
public class TinyUser implements Serializable {

    @SerializedName("ID")
    private Integer identifier;

    @SerializedName("nickname")
    private String nickName;

    @SerializedName("imageUrl")
    private String avatarURL;

    public TinyUser() {
    }

    public TinyUser(String nickName, String avatarURL, Integer identifier) {
        this.nickName = nickName;
        this.avatarURL = avatarURL;
        this.identifier = identifier;
    }

    public Integer getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Integer identifier) {
        this.identifier = identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }

    /**
     * Empty when there is no avatar.
     */
    public Optional<String> getAvatarUrl() {
        return Optional.ofNullable(ImageUrlUtil.imageUrl(avatarURL));
    }

    /**
     * Like getAvatarUrl, with "_avatar" appended to URLs of the image host, as Account does.
     */
    public Optional<String> getAvatarURLSmall() {
        String url = ImageUrlUtil.imageUrl(avatarURL);
        if (url != null && url.startsWith("http://briverix")) {
            url = url + "_avatar";
        }
        return Optional.ofNullable(url);
    }
}
