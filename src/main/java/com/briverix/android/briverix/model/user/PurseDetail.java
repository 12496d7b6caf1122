/*
 * Gson model of a page of purse transactions, holding a paging cursor and counts and a list of
 * DetailList entries. Each entry carries a type, title, status, amount and creation time. Every
 * field is a boxed number, a String, a Date or a list, so missing keys read as null rather than 0,
 * and callers must check before unboxing.
 */
package com.briverix.android.briverix.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PurseDetail implements Serializable {

    @SerializedName("nextCursor")
    private Integer nextCursor;

    @SerializedName("itemCount")
    private Integer count;

    @SerializedName("itemTotalCount")
    private Integer totalCount;

    @SerializedName("items")
    private List<DetailList> purseDetail;


    public Integer getNextCursor() {
        return nextCursor;
    }

    public Integer getCount() {
        return count;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public List<DetailList> getPurseDetail() {
        return purseDetail;
    }

    public class DetailList implements Serializable {

        @SerializedName("type")
        private String type;

        @SerializedName("title")
        private String title;

        @SerializedName("status")
        private String status;

        /**
         * The JSON "fee" value is stored as money; Float holds binary approximations, so an amount
         * such as 0.1 is not exact.
         */
        @SerializedName("fee")
        private Float money;

        /**
         * Gson parses this into a Date using its configured date format.
         */
        @SerializedName("createdAt")
        private Date createTime;


        public String getTitle() {
            return title;
        }

        public Float getMoney() {
            return money;
        }

        public String getStatus() {
            return status;
        }

        public String getType() {
            return type;
        }

        public Date getCreateTime() {
            return createTime;
        }
    }

}
