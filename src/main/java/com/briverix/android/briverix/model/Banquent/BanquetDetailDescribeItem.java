package com.briverix.android.briverix.model.Banquent;

/**
 * One block of a banquet description: a title, a paragraph or an image URL. The ordinal of Type
 * is the list's view type.
 */
public class BanquetDetailDescribeItem {

    public enum Type {
        TITLE, TEXT, IMAGE
    }

    private Type mType;
    private String mData;

    public BanquetDetailDescribeItem(Type type, String data) {
        mType = type;
        mData = data;
    }

    public Type getType() {
        return mType;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }
}
