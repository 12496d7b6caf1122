/*
 * Converts coupon status strings to enum constants and back. formatString accepts five lowercase
 * words and maps anything else to Null, while toString returns the same lowercase word for those
 * five. Only Null does not round-trip as its own word: toString gives "Null", which formatString
 * does not match, though it still maps back to Null.
 */
package com.briverix.android.briverix.model.user;

public enum CouponStatus {

    Frozen,
    Activated,
    Waiting,
    Used,
    Expired,
    Null;

    public static CouponStatus formatString(String status){

        CouponStatus couponStatus;
        // Matching is case-sensitive, so "Used" becomes Null, and a null argument throws
        // NullPointerException.
        switch (status) {
            case "frozen":
                couponStatus = Frozen;
                break;
            case "activated":
                couponStatus = Activated;
                break;
            case "waiting":
                couponStatus = Waiting;
                break;
            case "used":
                couponStatus = Used;
                break;
            case "expired":
                couponStatus = Expired;
                break;
            default:
                couponStatus = Null;

        }

        return couponStatus;
    }

    @Override
    public String toString() {
        String status;
        switch (CouponStatus.this){
            case Frozen:
                status="frozen";
                break;
            case Activated:
                status="activated";
                break;
            case Waiting:
                status="waiting";
                break;
            case Used:
                status="used";
                break;
            case Expired:
                status="expired";
                break;
            default:
                status="Null";
        }
        return status;
    }
}
