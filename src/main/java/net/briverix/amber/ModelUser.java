/*
 * Immutable user profile: int identifier, nickname, avatar URI, then optional gender, birthday,
 * text fields, a language list and three Short region ids. equals and hashCode walk the same
 * thirteen fields in the same order, treating null on both sides as a match and adding 0 for a
 * null field, so equal users hash alike. The constructor stores the Date and ArrayList references
 * as given, so later changes to those objects show in getters, equals and hashCode.
 */
package net.briverix.amber;

import java.util.ArrayList;
import java.util.Date;

public final class ModelUser {
    final int mIdentifier;
    final String mNickname;
    final String mAvatarUri;
    final String mGender;
    final Date mBirthday;
    final String mIntroduce;
    final String mCareer;
    final String mEducation;
    final String mInteresting;
    /**
     * Kept by reference, and getLanguages returns this same list, so adding to it changes this
     * user's equals and hashCode results.
     */
    final ArrayList<String> mLanguages;
    /**
     * Boxed Short so each region id can be null; equals compares them by value through
     * Short.equals.
     */
    final Short mProvinceId;
    final Short mCityId;
    final Short mDistinceId;

    public ModelUser(
            int identifier,
            String nickname,
            String avatarUri,
            String gender,
            Date birthday,
            String introduce,
            String career,
            String education,
            String interesting,
            ArrayList<String> languages,
            Short provinceId,
            Short cityId,
            Short distinceId) {
        this.mIdentifier = identifier;
        this.mNickname = nickname;
        this.mAvatarUri = avatarUri;
        this.mGender = gender;
        this.mBirthday = birthday;
        this.mIntroduce = introduce;
        this.mCareer = career;
        this.mEducation = education;
        this.mInteresting = interesting;
        this.mLanguages = languages;
        this.mProvinceId = provinceId;
        this.mCityId = cityId;
        this.mDistinceId = distinceId;
    }

    public int getIdentifier() {
        return mIdentifier;
    }

    public String getNickname() {
        return mNickname;
    }

    public String getAvatarUri() {
        return mAvatarUri;
    }

    public String getGender() {
        return mGender;
    }

    public Date getBirthday() {
        return mBirthday;
    }

    public String getIntroduce() {
        return mIntroduce;
    }

    public String getCareer() {
        return mCareer;
    }

    public String getEducation() {
        return mEducation;
    }

    public String getInteresting() {
        return mInteresting;
    }

    public ArrayList<String> getLanguages() {
        return mLanguages;
    }

    public Short getProvinceId() {
        return mProvinceId;
    }

    public Short getCityId() {
        return mCityId;
    }

    public Short getDistinceId() {
        return mDistinceId;
    }

    @Override
    public boolean equals(Object obj) {
        // r stays false for null or any other type; each later line ANDs in one field, so the
        // result is fixed false after the first mismatch.
        boolean r = false;
        if (obj instanceof ModelUser) {
            ModelUser other = (ModelUser) (obj);
            r = true;
            r = r && mIdentifier == other.mIdentifier;
            // identifier, nickname and avatarUri are compared without null guards, so nickname and
            // avatarUri are expected non-null; every field from gender on accepts null on both
            // sides.
            r = r && mNickname.equals(other.mNickname);
            r = r && mAvatarUri.equals(other.mAvatarUri);
            r = r && ((mGender == null && other.mGender == null) || (mGender != null && mGender.equals(other.mGender)));
            r = r && ((mBirthday == null && other.mBirthday == null) || (mBirthday != null && mBirthday.equals(other.mBirthday)));
            r = r && ((mIntroduce == null && other.mIntroduce == null) || (mIntroduce != null && mIntroduce.equals(other.mIntroduce)));
            r = r && ((mCareer == null && other.mCareer == null) || (mCareer != null && mCareer.equals(other.mCareer)));
            r = r && ((mEducation == null && other.mEducation == null) || (mEducation != null && mEducation.equals(other.mEducation)));
            r = r && ((mInteresting == null && other.mInteresting == null) || (mInteresting != null && mInteresting.equals(other.mInteresting)));
            // ArrayList.equals matches element by element in order, so the same languages in a
            // different order make the users unequal.
            r = r && ((mLanguages == null && other.mLanguages == null) || (mLanguages != null && mLanguages.equals(other.mLanguages)));
            r = r && ((mProvinceId == null && other.mProvinceId == null) || (mProvinceId != null && mProvinceId.equals(other.mProvinceId)));
            r = r && ((mCityId == null && other.mCityId == null) || (mCityId != null && mCityId.equals(other.mCityId)));
            r = r && ((mDistinceId == null && other.mDistinceId == null) || (mDistinceId != null && mDistinceId.equals(other.mDistinceId)));
        }
        return r;
    }

    @Override
    public int hashCode() {
        // Worked start: identifier 2 gives 17*31 + 2 = 529; each next line multiplies by 31 and
        // adds the field's hash, or 0 for null, with int overflow wrapping.
        int hashCode = 17;
        hashCode = hashCode * 31 + mIdentifier;
        hashCode = hashCode * 31 + mNickname.hashCode();
        hashCode = hashCode * 31 + mAvatarUri.hashCode();
        hashCode = hashCode * 31 + (mGender == null ? 0 : mGender.hashCode());
        hashCode = hashCode * 31 + (mBirthday == null ? 0 : mBirthday.hashCode());
        hashCode = hashCode * 31 + (mIntroduce == null ? 0 : mIntroduce.hashCode());
        hashCode = hashCode * 31 + (mCareer == null ? 0 : mCareer.hashCode());
        hashCode = hashCode * 31 + (mEducation == null ? 0 : mEducation.hashCode());
        hashCode = hashCode * 31 + (mInteresting == null ? 0 : mInteresting.hashCode());
        hashCode = hashCode * 31 + (mLanguages == null ? 0 : mLanguages.hashCode());
        hashCode = hashCode * 31 + (mProvinceId == null ? 0 : mProvinceId.hashCode());
        hashCode = hashCode * 31 + (mCityId == null ? 0 : mCityId.hashCode());
        hashCode = hashCode * 31 + (mDistinceId == null ? 0 : mDistinceId.hashCode());
        return hashCode;
    }

    @Override
    public String toString() {
        // Prints every field, a null one as the text null, and the language list through
        // ArrayList.toString.
        return ("ModelUser{" +
                ("mIdentifier=" + mIdentifier) + "," + ("mNickname=" + mNickname) + "," +
                ("mAvatarUri=" + mAvatarUri) + "," + ("mGender=" + mGender) + "," +
                ("mBirthday=" + mBirthday) + "," + ("mIntroduce=" + mIntroduce) + "," +
                ("mCareer=" + mCareer) + "," + ("mEducation=" + mEducation) + "," +
                ("mInteresting=" + mInteresting) + "," + ("mLanguages=" + mLanguages) + "," +
                ("mProvinceId=" + mProvinceId) + "," + ("mCityId=" + mCityId) + "," +
                ("mDistinceId=" + mDistinceId) + "}");
    }
}
