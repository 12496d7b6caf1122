/*
 * Carries a picture's three strings between components, either through a Parcel written and read
 * field by field, or through Java serialization.
 */
package com.briverix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A picture of the device's media store: its id there, its file path and the folder it is in.
 */
public class SimpleImage implements Parcelable, Serializable {

    public String id;

    public String data;

    public String dir;

    public SimpleImage(String id, String data, String dir) {
        this.id = id;
        this.data = data;
        this.dir = dir;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Changing one order without the
     * other would swap the values.
     */
    protected SimpleImage(Parcel in) {
        id = in.readString();
        data = in.readString();
        dir = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(data);
        dest.writeString(dir);
    }

    /**
     * Android looks this static CREATOR up by name to rebuild the object from a Parcel and to make
     * typed arrays of it.
     */
    public static final Creator<SimpleImage> CREATOR = new Creator<SimpleImage>() {
        @Override
        public SimpleImage createFromParcel(Parcel in) {
            return new SimpleImage(in);
        }

        @Override
        public SimpleImage[] newArray(int size) {
            return new SimpleImage[size];
        }
    };
}
