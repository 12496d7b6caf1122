package com.briverix.controller;

import android.os.Environment;

import java.io.File;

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
}
