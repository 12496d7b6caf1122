package com.briverix.android.briverix.model.Banquent;

/**
 * Sale status of a banquet or of one of its SKUs. Unlike NewBanquetStatus, which is the seller's
 * view, this is what a guest sees.
 */
public enum BanquentStatus {

    Selling,
    SoldOut,
    OverTime,
    End,
    Null;

    /**
     * Matches "selling", "soldOut", "overTime" and "end" exactly; null or any other string gives
     * Null, so the result can always be switched on.
     */
    public static BanquentStatus fromString(String status) {
        if (status == null) {
            return Null;
        }
        switch (status) {
            case "selling":
                return Selling;
            case "soldOut":
                return SoldOut;
            case "overTime":
                return OverTime;
            case "end":
                return End;
            default:
                return Null;
        }
    }
}
