package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Where the signed-in user's application to become a seller stands.
 */
public class SellerStatus implements Serializable {

    @SerializedName("applyStatus")
    private String applyStatus;

    public ApplyStatus getApplyStatus() {
        return ApplyStatus.fromString(applyStatus);
    }

    public enum ApplyStatus {
        passed,
        noStatus;

        /**
         * "passed" gives passed; null or any other string gives noStatus.
         */
        public static ApplyStatus fromString(String status) {
            if (status == null) {
                return noStatus;
            }
            switch (status) {
                case "passed":
                    return passed;
                default:
                    return noStatus;
            }
        }
    }
}
