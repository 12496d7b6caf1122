/*
 * Gson model of one saved bank card, holding a bank name, a card number, the ID under "ID" and the
 * cardholder name under "name". Each field is an Integer or a String, so any missing key reads as
 * null.
 */
package com.briverix.android.briverix.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BankCardInfo implements Serializable {

    @SerializedName("bank")
    private String bankName;

    @SerializedName("number")
    private String cardNumber;

    @SerializedName("ID")
    private Integer bankId;

    @SerializedName("name")
    private String userName;

    public Integer getBankId() {
        return bankId;
    }

    public String getUserName() {
        return userName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getBankName() {
        return bankName;
    }

}
