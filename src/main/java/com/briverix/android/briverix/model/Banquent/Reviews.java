/*
 * Holds one page of reviews for a banquet: the total, the count in this page and the cursor for
 * the next request. Unlike Orders, this class returns the cursor raw, so a missing key stays null
 * rather than becoming -1.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Reviews implements Serializable{
    @SerializedName("items") private List<Review> reviewList;
    @SerializedName("itemTotalCount") private Integer totalCount; //该feast总评论量
    @SerializedName("itemCount") private Integer itemCount; //返回的评论条目数量
    @SerializedName("nextCursor") private Integer nextCursor;//下一次请求的起始点，若为-1则该feast今后没有评论

    public Integer getTotalCount() {
        return totalCount;
    }

    public Integer getNextCursor() {
        return nextCursor;
    }

    public Integer getItemCount() {
        return itemCount;
    }

    public List<Review> getReviewList() {
        return reviewList;
    }
}
