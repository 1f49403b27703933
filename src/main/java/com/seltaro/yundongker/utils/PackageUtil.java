/*
 * Reads the running app's own package data: the numeric version code, the version name and the
 * "UMENG_CHANNEL" manifest meta-data value, each with a fallback when the package lookup fails.
 */
package com.seltaro.yundongker.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.seltaro.yundongker.R;

public class PackageUtil {

    /**
     * 获取当前应用版本号(数值)
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 0 signals that the app's own package could not be looked up.
        return 0;
    }

    /**
     * 获取当前应用版本号(字符串)
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The fallback is a localized placeholder string rather than null.
        return context.getString(R.string.version_unknown);
    }
    
    
    /**
     * 获取当前设定的NX渠道
     */
    public static String getNXChannel(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null when the key is absent from the manifest meta-data.
            String news = appInfo.metaData.getString("UMENG_CHANNEL");
            return news;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // This fixed channel name is used only when the package lookup itself fails.
            return "guanfang";
        }
    }

}
