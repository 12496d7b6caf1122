/*
 * Models one page of notifications from the server: a list of Notification items plus counts and a
 * cursor for the next batch. Each Notification keeps its type and subType as raw strings and
 * converts them to the NotificationType and NotificationSubType enums on every getter call, so
 * unrecognised values collapse to others. StatusType holds a read, unread or all choice with its
 * own string conversion. Only isRead can be changed after parsing.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class Notifications {
    @SerializedName("items") private ArrayList<Notification> items;
    @SerializedName("itemTotalCount") private Integer totalCount; //当前类型通知的总数
    @SerializedName("itemCount") private Integer itemCount; //当前批次
    @SerializedName("nextCursor") private Integer nextCursor; //下一批次的起始点

    public ArrayList<Notification> getItems() {
        return items;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    /**
     * A missing itemCount reads as 0, while totalCount and nextCursor stay null when absent.
     */
    public Integer getItemCount() {
        return itemCount==null? 0 : itemCount;
    }

    public Integer getNextCursor() {
        return nextCursor;
    }

    public class Notification{
        @SerializedName("ID") private Integer id;
        @SerializedName("content") private String content;//通知内容
        @SerializedName("type") private String type; //通知类型
        @SerializedName("subType") private String subType;
        @SerializedName("linkID") private Integer linkID;
        @SerializedName("isRead") private Boolean isRead;
        @SerializedName("createdAt") private Date createDate;

        public Integer getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        /**
         * Converts on every call rather than caching. NotificationType.fromString has no null
         * check, so this needs type to be present.
         */
        public NotificationType getType() {
            return NotificationType.fromString(type);
        }

        /**
         * Goes through NotificationSubType.fromString, which turns a missing or empty subType into
         * others.
         */
        public NotificationSubType getSubType() {
            return NotificationSubType.fromString(subType);
        }

        public Boolean getIsRead() {
            return isRead;
        }

        public Integer getLinkID() {
            return linkID;
        }

        public Date getCreateDate() {
            return createDate;
        }

        /**
         * Changes only this in-memory object.
         */
        public void setIsRead(Boolean isRead) {
            this.isRead = isRead;
        }
    }
    public enum NotificationType {
        order,
        sellerOrder,
        comment,
        profile,
        application,
        coupon,
        wallet,
        others;

        /**
         * Exact, case-sensitive match on the constant names; any other string, including "others",
         * gives others. A switch on a String dereferences it, so type must not be null.
         */
        public static NotificationType fromString(String type) {
            NotificationType retVal = null;
            switch (type) {
                case "order": retVal = order;break;
                case "sellerOrder": retVal = sellerOrder;break;
                case "comment": retVal = comment;break;
                case "profile": retVal = profile;break;
                case "application": retVal = application;break;
                case "coupon": retVal = coupon;break;
                case "wallet": retVal = wallet;break;
                default: retVal = others;
            }
            return retVal;
        }


        @Override
        public String toString() {
            switch (this) {
                case order: return "order";
                case sellerOrder: return "sellerOrder";
                case comment: return "comment";
                case profile: return "profile";
                case application: return "application";
                case coupon: return "coupon";
                case wallet: return "wallet";
                // others has no case and yields null, so for it toString does not round-trip
                // through fromString.
                default:  return null;
            }
        }
    }
    public enum StatusType {
        read,
        unread,
        all;

        /**
         * read and unread match exactly, and every other non-null string gives all. As with
         * NotificationType, a null argument reaches the switch unchecked.
         */
        public static StatusType fromString(String type) {
            StatusType retVal = null;
            switch (type) {
                case "read": retVal = read;break;
                case "unread": retVal = unread;break;
                default: retVal = all;
            }
            return retVal;
        }

        @Override
        public String toString() {
            switch (this) {
                case read: return "read";
                case unread: return "unread";
                // all falls here and yields null.
                default:  return null;
            }
        }
    }
    public enum NotificationSubType{
        profileIncomplete,//个人资料未完善
        applicationFail,//大厨申请失败
        applicationSuccess,//大厨申请成功
        placeSuccess,//宴席下单成功

        orderCancel,//用户主动删除个人未支付订单
        orderGroupFail,//宴席组局不成功 取消订单
        orderFeastCancel,//宴席取消  订单关闭
        orderRefundSuccess,//宴席退款成功

        sellerOrderCreate,//大厨有新用户下单
        sellerOrderCancel,//大厨被删除的订单
        sellerOrderFeastCancel,//大厨宴席被取消

        comment,    //subtype为comment可以有点评，无点评内容，返回linkid
        couponTip,//优惠券到期提醒
        couponExpired,//优惠券已过期
        walletWithdrawal,//提现申请
        walletRefund,//钱包，退款成功的
        walletPay,//宴席钱包扣款（用于优惠券扣减）
        others;

        public static NotificationSubType fromString(String type) {
            NotificationSubType retVal = null;
            // Null or empty input returns others before the switch, which would otherwise
            // dereference the string.
            if(type == null || type.isEmpty() )
                return others;
            // Only seven names are mapped: comment, couponTip, couponExpired, the three wallet
            // names and placeSuccess. Any other string becomes others, including the names of
            // constants such as orderCancel or applicationSuccess.
            switch (type) {
                case "comment": retVal = comment;break;
                case "couponTip": retVal = couponTip;break;
                case "couponExpired": retVal = couponExpired;break;
                case "walletWithdrawal": retVal = walletWithdrawal;break;
                case "walletRefund": retVal = walletRefund;break;
                case "walletPay": retVal = walletPay;break;

                case "placeSuccess": retVal = placeSuccess;break;
                default: retVal = others;
            }
            return retVal;
        }

        @Override
        public String toString() {
            switch (this) {
                case comment: return "comment";
                case couponTip: return "couponTip";
                case couponExpired: return "couponExpired";
                case walletWithdrawal: return "walletWithdrawal";
                case walletRefund: return "walletRefund";
                case walletPay: return "walletPay";

                case placeSuccess: return "placeSuccess";
                // Constants without a case here, namely others and the profile, application, order
                // and sellerOrder subtypes, yield null.
                default:  return null;
            }
        }
    }
}
