package com.briverix.controller;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.briverix.entity.SimpleImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Where the app keeps its files on external storage.
 */
public class FileManager {

    private static final String APP_ROOT_DIR = "Briverix";

    /**
     * The app's folder on external storage, created if it does not exist yet.
     */
    public static String getAppRootPath() {
        File root = new File(Environment.getExternalStorageDirectory(), APP_ROOT_DIR);
        if (!root.exists()) {
            root.mkdirs();
        }
        return root.getAbsolutePath();
    }

    /**
     * The pictures of the device's media store, newest first, each with the folder it is in.
     */
    public static List<SimpleImage> getImageList(Context context) {
        List<SimpleImage> images = new ArrayList<SimpleImage>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return images;
        }
        while (cursor.moveToNext()) {
            String data = cursor.getString(1);
            images.add(new SimpleImage(cursor.getString(0), data, new File(data).getParent()));
        }
        cursor.close();
        return images;
    }
}
