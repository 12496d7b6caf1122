/*
 * Shared Universal Image Loader options. Both cache images in memory and on disk and decode them
 * as RGB_565, which has no alpha channel and uses less memory than ARGB_8888.
 */
package com.avoscloud.leanchatlib.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class PhotoUtils {

    public static DisplayImageOptions normalImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Same as normalImageOptions, but drawn with corners rounded by a 100 pixel radius, for
     * avatars.
     */
    public static DisplayImageOptions avatarImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(100))
            .build();
}
