package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.util.functional.ImageUrlUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A host's seller record. identifier is the seller id, userId the id of the user behind it.
 * permissions lists the banquet types the seller may create: 1 adventure, 2 exclusive.
 */
public class Seller implements Serializable {

    @SerializedName("ID")
    private Integer identifier;

    @SerializedName("userID")
    private Integer userId;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("hostCount")
    private Integer hostCount;

    @SerializedName("soldCount")
    private Integer soldCount;

    @SerializedName("isExclusive")
    private Boolean isExclusive;

    @SerializedName("comment")
    private SellerComment comment;

    @SerializedName("permissions")
    private ArrayList<Integer> permissions;

    public Integer getIdentifier() {
        return identifier;
    }

    /**
     * An absent "userID" reads as 0, as in Master.
     */
    public int getUserId() {
        return userId == null ? 0 : userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImageUrl() {
        return ImageUrlUtil.imageUrl(imageUrl);
    }

    /**
     * The counts read 0 when absent.
     */
    public Integer getHostCount() {
        return hostCount == null ? 0 : hostCount;
    }

    public Integer getSoldCount() {
        return soldCount == null ? 0 : soldCount;
    }

    public boolean isExclusive() {
        return isExclusive == null ? false : isExclusive;
    }

    /**
     * Creates and stores an empty SellerComment when none was read; its counts and scores then
     * read 0.
     */
    public SellerComment getComment() {
        if (comment == null) {
            comment = new SellerComment();
        }
        return comment;
    }

    /**
     * Creates and stores an empty list when none was read.
     */
    public ArrayList<Integer> getPermissions() {
        if (permissions == null) {
            permissions = new ArrayList<Integer>();
        }
        return permissions;
    }
}
