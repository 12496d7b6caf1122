/*
 * Gson model of a user account with public fields for the ID, avatar, nickname, invitation
 * counter, linked mobile and email, profile data and a seller flag. The two avatar getters pass
 * the raw avatar value through ImageUrlUtil and wrap the result in Optional. The small variant
 * also appends a suffix to URLs that start with one fixed prefix.
 */
package com.briverix.android.briverix.model.user;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.util.Optional;
import com.briverix.android.util.functional.ImageUrlUtil;

import java.io.Serializable;

public class Account implements Serializable, Cloneable {

    @SerializedName("ID")
    public Integer  identifier;

    @SerializedName("imageUrl")
    public String   avatarURL;

    @SerializedName("nickname")
    public String   nickname;

    @SerializedName("counter")
    public Counter counter;

    @SerializedName("accounts")
    public Accs  accounts;

    @SerializedName("profiles")
    public Profile  profiles;

    /**
     * Primitive boolean, so it reads false when its key is absent.
     */
    @SerializedName("isSerller")
    public boolean isSeller;


    public class Accs implements Serializable, Cloneable {
        @SerializedName("mobile")
        public String mobile;

        @SerializedName("email")
        public String email;

    }

    public class Counter implements Serializable, Cloneable {
        @SerializedName("registerInvitation")
        public int registerInvitation;
    }

    public Optional<String> getAvatarURL() {
        return Optional.ofNullable(ImageUrlUtil.imageUrl(avatarURL));
    }

    public Optional<String> getAvatarURLSmall() {
        // The null check in the next condition keeps startsWith from throwing when the resolved
        // URL is null.
        String url = ImageUrlUtil.imageUrl(avatarURL);
        // The match is an exact, case-sensitive prefix test, so a URL with that prefix ending in
        // "/a.jpg" becomes "/a.jpg_avatar", while an https URL or any other URL passes through
        // unchanged.
        if (url != null && url.startsWith("http://briverix")) {
            url = url + "_avatar";
        }

        return Optional.ofNullable(url);
    }

}
