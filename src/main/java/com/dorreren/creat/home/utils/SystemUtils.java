/*
 * Static helpers that read the phone's state: mobile and overall connectivity from
 * ConnectivityManager, the app's version name, and the brand.
 */
package com.dorreren.creat.home.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class SystemUtils {

    /** 移动数据是否打开 */
    public static boolean isOPenGprs(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // False when the service or the mobile network info is missing, as on a device with no
        // mobile radio, and also when that network is not connected.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // With no active network the info is null, so the result is false.
        return info != null && info.isConnected();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The package lookup failing gives an empty string instead of an exception.
            return "";
        }
    }

    /** 手机品牌 */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
