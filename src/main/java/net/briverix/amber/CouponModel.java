/*
 * Immutable coupon record with id, name, two int amounts, instruction text and three optional
 * dates, as returned by CouponListVm.get. equals and hashCode cover every field in the same order,
 * so equal models hash alike. The constructor keeps the Date references as given, so a later
 * change to a passed Date alters this model's equality and hash.
 */
package net.briverix.amber;

import java.util.Date;

public final class CouponModel {
    final int mId;
    final String mName;
    final int mDenomination;
    final int mMinimumRequirement;
    final String mInstruction;
    /**
     * These three dates may each be null; equals and hashCode handle null for them.
     */
    final Date mUsedDate;
    final Date mValidDate;
    final Date mExpiredDate;

    public CouponModel(
            int id,
            String name,
            int denomination,
            int minimumRequirement,
            String instruction,
            Date usedDate,
            Date validDate,
            Date expiredDate) {
        this.mId = id;
        this.mName = name;
        this.mDenomination = denomination;
        this.mMinimumRequirement = minimumRequirement;
        this.mInstruction = instruction;
        this.mUsedDate = usedDate;
        this.mValidDate = validDate;
        this.mExpiredDate = expiredDate;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getDenomination() {
        return mDenomination;
    }

    public int getMinimumRequirement() {
        return mMinimumRequirement;
    }

    public String getInstruction() {
        return mInstruction;
    }

    public Date getUsedDate() {
        return mUsedDate;
    }

    public Date getValidDate() {
        return mValidDate;
    }

    public Date getExpiredDate() {
        return mExpiredDate;
    }

    @Override
    public boolean equals(Object obj) {
        // r starts false, so null or any non-CouponModel is unequal; each later line ANDs in one
        // field and short-circuits after the first mismatch.
        boolean r = false;
        if (obj instanceof CouponModel) {
            CouponModel other = (CouponModel) (obj);
            r = true;
            r = r && mId == other.mId;
            // name and instruction are compared with equals directly, so both are expected
            // non-null; the dates below are the nullable fields.
            r = r && mName.equals(other.mName);
            r = r && mDenomination == other.mDenomination;
            r = r && mMinimumRequirement == other.mMinimumRequirement;
            r = r && mInstruction.equals(other.mInstruction);
            // A date matches when both sides are null or both hold equal Date values; null on only
            // one side makes the models unequal.
            r = r && ((mUsedDate == null && other.mUsedDate == null) || (mUsedDate != null && mUsedDate.equals(other.mUsedDate)));
            r = r && ((mValidDate == null && other.mValidDate == null) || (mValidDate != null && mValidDate.equals(other.mValidDate)));
            r = r && ((mExpiredDate == null && other.mExpiredDate == null) || (mExpiredDate != null && mExpiredDate.equals(other.mExpiredDate)));
        }
        return r;
    }

    @Override
    public int hashCode() {
        // Folds the same fields equals uses, adding 0 for a null date. Example with id 5: 17*31 =
        // 527, plus 5 gives 532, which is multiplied by 31 before the name's hash is added; int
        // overflow wraps.
        int hashCode = 17;
        hashCode = hashCode * 31 + mId;
        hashCode = hashCode * 31 + mName.hashCode();
        hashCode = hashCode * 31 + mDenomination;
        hashCode = hashCode * 31 + mMinimumRequirement;
        hashCode = hashCode * 31 + mInstruction.hashCode();
        hashCode = hashCode * 31 + (mUsedDate == null ? 0 : mUsedDate.hashCode());
        hashCode = hashCode * 31 + (mValidDate == null ? 0 : mValidDate.hashCode());
        hashCode = hashCode * 31 + (mExpiredDate == null ? 0 : mExpiredDate.hashCode());
        return hashCode;
    }

    @Override
    public String toString() {
        return ("CouponModel{" +
                ("mId=" + mId) + "," + ("mName=" + mName) + "," + ("mDenomination=" + mDenomination) + "," +
                ("mMinimumRequirement=" + mMinimumRequirement) + "," + ("mInstruction=" + mInstruction) +
                "," + ("mUsedDate=" + mUsedDate) + "," + ("mValidDate=" + mValidDate) + "," +
                ("mExpiredDate=" + mExpiredDate) + "}");
    }
}
