package com.briverix.android.briverix.model.Banquent;

public enum OrderStatus {

    Unpaid,
    Null;

    /**
     * "unpaid" gives Unpaid; null or any other string gives Null.
     */
    public static OrderStatus fromString(String status) {
        if (status == null) {
            return Null;
        }
        switch (status) {
            case "unpaid":
                return Unpaid;
            default:
                return Null;
        }
    }
}
