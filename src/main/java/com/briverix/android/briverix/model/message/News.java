/*
 * Gson model of an unread-news summary holding an unread count, a list of IDs and a group number
 * that getType turns into a NotificationType. fromIndex and index convert between that number and
 * the enum: 1 is Notice, 2 is Comment, and 0 is Empty.
 */
package com.briverix.android.briverix.model.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class News {

    @SerializedName("count")
    private Integer  unreadCount;

    @SerializedName("IDs")
    private List<Integer>  ids;

    @SerializedName("showGroupID")
    private Integer  type;



    /**
     * A missing "showGroupID" reads as Empty.
     */
    public NotificationType getType() {
        // Any number without a case also becomes Empty, so for example 7 reads the same as a
        // missing value.
        return NotificationType.fromIndex(type == null ? 0 : type);
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public List<Integer> getIds() {
        return ids;
    }

    public static enum NotificationType{

        Empty,
        Notice,
        Comment;

        public static NotificationType fromIndex(Integer index){

            NotificationType type;
            // The Integer argument is unboxed for the switch, so passing null throws
            // NullPointerException; getType avoids this by passing 0 instead.
            switch (index) {
                case 1:
                    type = Notice;
                    break;
                case 2:
                    type = Comment;
                    break;
                default:
                    type = Empty;
                    break;
            }
            return type;

        }

        /**
         * Inverse of fromIndex for all three constants, so fromIndex(x.index()) returns x for each
         * of them.
         */
        public Integer index(){

            Integer type;
            switch (NotificationType.this) {
                case Notice:
                    type = 1;
                    break;
                case Comment:
                    type = 2;
                    break;
                case Empty:
                    type = 0;
                    break;
                default:
                    type = 0;
                    break;
            }
            return type;

        }

    }


}
