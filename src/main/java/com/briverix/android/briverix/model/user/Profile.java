/*
 * Holds a user's profile as Gson reads it and serves it for display. Text fields come back wrapped
 * in Optional so a missing value needs no null check, gender falls back to "", and the language
 * list is joined into one string. Gender, self-introduction and mobile have setters for local
 * edits; the region ids and mobile are returned as read.
 */
package com.briverix.android.briverix.model.user;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.util.Optional;

import java.io.Serializable;
import java.util.ArrayList;

public class Profile implements Serializable {

    @SerializedName("gender")
    private String gender;

    @SerializedName("selfIntroduction")
    private String selfIntroduction;

    @SerializedName("constellation")
    private String constellation;

    @SerializedName("career")
    private String career;

    @SerializedName("ageGroup")
    private String ageGroup;

    @SerializedName("languages")
    private ArrayList<String> languages;

    @SerializedName("provinceID")
    private Integer provinceId;

    @SerializedName("cityID")
    private Integer cityId;

    @SerializedName("mobile")
    private String mobile;

    /**
     * "male", "female", or "" when not set.
     */
    public String getGender() {
        return gender == null ? "" : gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * The Optional is built on each call from the nullable field, so the field itself stays a
     * plain String for Gson and serialization.
     */
    public Optional<String> getSelfIntroduction() {
        return Optional.ofNullable(selfIntroduction);
    }

    public void setSelfIntroduction(String selfIntroduction) {
        this.selfIntroduction = selfIntroduction;
    }

    public Optional<String> getConstellation() {
        return Optional.ofNullable(constellation);
    }

    public Optional<String> getCareer() {
        return Optional.ofNullable(career);
    }

    public Optional<String> getAgeGroup() {
        return Optional.ofNullable(ageGroup);
    }

    /**
     * The languages joined with "、"; "" when there are none.
     */
    public String getLanguageStr() {
        StringBuilder builder = new StringBuilder();
        // A missing list and an empty one both give "".
        if (languages != null) {
            for (String language : languages) {
                // A separator goes only before the second and later items, so ["English",
                // "French"] gives "English、French" with none at either end.
                if (builder.length() > 0) {
                    builder.append("、");
                }
                builder.append(language);
            }
        }
        return builder.toString();
    }

    public Integer getProvinceId() {
        return provinceId;
    }

    public Integer getCityId() {
        return cityId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
