package com.altavel.adsdk;

import android.content.Context;

import com.altavel.adsdk.utils.PreferencesHelper;

/** Sets the SDK up for an app id, and counts the ads asked for, fetched and shown since the last sign-in. */
public class AdManager {
    /** When an interstitial was last asked for (all interstitials wait 6 s between requests). */
    public static long interstLastUpdate = 0;
    private static int requested, fetched, shown;
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public void initAdManager(Context context, String appid) {
        AppInfo.initAppInfo(context);
        if (DeviceInfo.device == null) {
            DeviceInfo.initDeviceInfo(context);
        }
        GeoInfo.init(context);
        PreferencesHelper.getInstance(context).saveAppid(appid);
        ConfigureModule.initConfigModule(context, appid);
    }

    public static synchronized void trackRequestAd() {
        requested++;
    }

    public static synchronized void trackFetchedAd() {
        fetched++;
    }

    public static synchronized void trackShowAd() {
        shown++;
    }

    /** The counts as query parameters for the sign-in, which then starts them again. */
    public static synchronized String takeCounts() {
        String counts = "&req=" + requested + "&fill=" + fetched + "&show=" + shown;
        requested = fetched = shown = 0;
        return counts;
    }
}
