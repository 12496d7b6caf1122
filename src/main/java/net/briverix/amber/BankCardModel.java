/*
 * Immutable bank card record with an int id and bank name, card number and owner name strings,
 * exposed through getters.
 */
package net.briverix.amber;

public final class BankCardModel {

    public BankCardModel(

            int id
            ,
            String bankName
            ,
            String number
            ,
            String ownerName
    )
    {
        this.mId = id;
        this.mBankName = bankName;
        this.mNumber = number;
        this.mOwnerName = ownerName;
    }

    final int mId;

    final String mBankName;

    final String mNumber;

    final String mOwnerName;

    public int getId(){
        return mId;
    }

    public String getBankName(){
        return mBankName;
    }

    public String getNumber(){
        return mNumber;
    }

    public String getOwnerName(){
        return mOwnerName;
    }

    /**
     * With no equals or hashCode override, two models with identical fields compare by identity;
     * toString prints all four fields, the card number included.
     */
    @Override
    public String toString() {
        return "BankCardModel{" +
                "mId=" + mId +
                "," + "mBankName=" + mBankName +
                "," + "mNumber=" + mNumber +
                "," + "mOwnerName=" + mOwnerName +
                "}";
    }
}
