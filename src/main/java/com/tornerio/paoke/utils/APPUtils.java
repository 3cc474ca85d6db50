/*
 * Reads this app's version name and version code from the PackageManager. Both public getters go
 * through getPackageInfo, which queries the app's own package again on every call.
 */
package com.tornerio.paoke.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息：版本名、版本号
 */
public class APPUtils {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask only for the basic package record, which already holds versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 自己的包一定存在
            throw new IllegalStateException(e);
        }
    }

    /**
     * 版本名，如 "1.0.2"
     */
    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * 版本号，和服务器返回的 versionCode 比较
     */
    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }
}
