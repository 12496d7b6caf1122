package com.briverix.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class OSUtil {

    public static int getAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Whether a package with the given name is installed on the device.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
