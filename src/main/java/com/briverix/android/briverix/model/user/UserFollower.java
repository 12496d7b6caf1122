/*
 * Carries one page of a follow list from Gson: the rows, a total count and a cursor for the next
 * page. The total falls back to 0 when missing, while the cursor and the list are returned as
 * read, so a caller can see null for either. Each row's image goes through ImageUrlUtil, and its
 * boolean flags read false when absent.
 */
package com.briverix.android.briverix.model.user;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.util.functional.ImageUrlUtil;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the users someone follows, or of their followers. A null or -1 cursor means there is
 * no further page.
 */
public class UserFollower implements Serializable {

    @SerializedName("items")
    private List<User> users;

    @SerializedName("itemTotalCount")
    private Integer itemTotalCount;

    @SerializedName("nextCursor")
    private Integer nextCursor;

    public List<User> getUsers() {
        return users;
    }

    public Integer getItemTotalCount() {
        return itemTotalCount == null ? 0 : itemTotalCount;
    }

    /**
     * Not defaulted, unlike Banquents.getNextCursor, which turns null into -1; here both null and
     * -1 can arrive.
     */
    public Integer getNextCursor() {
        return nextCursor;
    }

    /**
     * One row of the list. The name hides model.user.User inside this file.
     */
    public static class User implements Serializable {

        @SerializedName("ID")
        private Integer id;

        @SerializedName("nickname")
        private String nickname;

        @SerializedName("imageUrl")
        private String imageUrl;

        @SerializedName("isFollower")
        private Boolean isFollower;

        @SerializedName("isFollowing")
        private Boolean isFollowing;

        @SerializedName("isSeller")
        private Boolean isSeller;

        public Integer getID() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getImageUrl() {
            return ImageUrlUtil.imageUrl(imageUrl);
        }

        /**
         * The fields are boxed so an absent key stays null; these getters turn that null into
         * false.
         */
        public boolean isFollower() {
            return isFollower == null ? false : isFollower;
        }

        public boolean isFollowing() {
            return isFollowing == null ? false : isFollowing;
        }

        public boolean getIsSeller() {
            return isSeller == null ? false : isSeller;
        }
    }
}
