/*
 * Reads the installed app's versionCode from the PackageManager by its own package name, and
 * returns 0 when that lookup fails.
 */
package com.obvidor.membermanagementsystem.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtils {

    /**
     * 当前应用的版本号 (versionCode); 0 if the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only after a NameNotFoundException.
        return 0;
    }
}
