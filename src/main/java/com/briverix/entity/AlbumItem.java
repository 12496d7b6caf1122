package com.briverix.entity;

import java.util.ArrayList;

/**
 * A folder of pictures on the device and the pictures in it.
 */
public class AlbumItem {

    private String mFileName;

    private ArrayList<SimpleImage> mImages;

    public AlbumItem(String fileName, ArrayList<SimpleImage> images) {
        mFileName = fileName;
        mImages = images;
    }

    public String getFileName() {
        return mFileName;
    }

    public ArrayList<SimpleImage> getImages() {
        return mImages;
    }
}
