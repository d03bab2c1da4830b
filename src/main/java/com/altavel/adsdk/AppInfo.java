/*
 * Collects the host app's label, package name, version and first-install time once per process
 * into static fields and a JSON object under short keys, and records the app's cache and files
 * directory paths. initAppInfo must run before anything builds paths from packageDataDir, as
 * ConfigureModule does.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

public class AppInfo {

    /**
     * Built by initAppInfo; stays null if the package lookup throws before it is created.
     */
    public static JSONObject app;
    public static String packageName = "";
    public static String packageDataDir;
    public static String packageCacheDir;
    public static String versionName = "";
    public static int versionCode = 0;
    public static String appName = "";
    public static long installTime = 0;
    private static boolean isInited = false;

    /**
     * Returns at once on repeat calls. An exception in the lookup is swallowed, so fields set
     * before it keep their values and the rest keep their defaults. The directory paths and the
     * flag are still set afterwards.
     */
    public static final boolean initAppInfo(Context context) {
        if (isInited)
            return isInited;
        PackageManager pm = context.getPackageManager();
        try {
            appName = context.getApplicationInfo().loadLabel(pm).toString();
            packageName = context.getPackageName();
            PackageInfo pif = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pif.versionName;
            versionCode = pif.versionCode;
            installTime = pif.firstInstallTime;

            app = new JSONObject();
            app.put("an", appName);
            app.put("pkg", packageName);
            app.put("ver", versionName);
            app.put("vc", versionCode);
            app.put("ist", installTime);
            app.put(Constants.ISGDT, 1);
        } catch (Exception e) {
        }

        packageCacheDir = context.getCacheDir().getAbsolutePath();
        packageDataDir = context.getFilesDir().getAbsolutePath();
        isInited = true;
        return isInited;
    }
}
