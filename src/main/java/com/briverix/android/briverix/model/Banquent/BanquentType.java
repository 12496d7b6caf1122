/*
 * Describes one banquet type read from JSON: its numeric id, display name, an image and a link
 * url, all read-only once Gson fills them. getImageUrl passes the stored value through
 * ImageUrlUtil.imageUrl on every call, while toString prints the raw stored imageUrl, so the two
 * can differ.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.util.functional.ImageUrlUtil;

import java.io.Serializable;

public class BanquentType implements Serializable {
    @SerializedName("ID")
    private Integer banquetTypeId;
    @SerializedName("name")
    private String banquetType;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("url")
    private String linkUrl;

    public Integer getBanquetTypeId() {
        return banquetTypeId;
    }

    public String getBanquetType() {
        return banquetType;
    }

    public String getImageUrl() {
        return ImageUrlUtil.imageUrl(imageUrl);
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    @Override
    public String toString() {
        return "BanquentType{"
                + "banquetTypeId=" + banquetTypeId
                + ", banquetType='" + banquetType + '\''
                + ", imageUrl='" + imageUrl + '\''
                + ", linkUrl='" + linkUrl + '\''
                + '}';
    }
}
