package com.obvidor.membermanagementsystem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 安装下载好的新版本
 * <p>
 * setUrl keeps the path of the downloaded APK; install hands that file to the system installer.
 */
public class AutoInstall {
    /**
     * Authority of the FileProvider declared in the manifest (paths in res/xml/file_paths.xml).
     */
    private static final String AUTHORITY = "com.obvidor.membermanagementsystem.fileprovider";
    private static String mUrl;

    /**
     * @param url the APK's file path on external storage
     */
    public static void setUrl(String url) {
        mUrl = url;
    }

    /**
     * From API 24 a file:// Uri may not leave the app, so the installer gets a content Uri from
     * the FileProvider with read permission granted.
     */
    public static void install(Context context) {
        File apkFile = new File(mUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, AUTHORITY, apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
