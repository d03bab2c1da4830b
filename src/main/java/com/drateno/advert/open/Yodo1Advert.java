package com.drateno.advert.open;

import android.app.Activity;

import com.drateno.advert.callback.VideoCallback;
import com.drateno.advert.helper.AdvertHelper;

/** Open API of the drateno (Yodo1) ad mediation: hands each call on to AdvertHelper. */
public class Yodo1Advert {
    public static boolean openLog = false;

    public static void initSDK(Activity activity, String appKey) {
        AdvertHelper.getInstance().init(activity, appKey);
    }

    /** With logging on, the adapters are checked after init. */
    public static void setOnLog(boolean on) {
        openLog = on;
    }

    public static boolean videoIsReady(Activity activity) {
        return AdvertHelper.getInstance().isVideoLoaded(activity);
    }

    public static void showVideo(Activity activity, VideoCallback callback) {
        AdvertHelper.getInstance().showVideoAd(activity, callback);
    }

    public static void onStart(Activity activity) {
        AdvertHelper.getInstance().onStart(activity);
    }

    public static void onResume(Activity activity) {
        AdvertHelper.getInstance().onResume(activity);
    }

    public static void onPause(Activity activity) {
        AdvertHelper.getInstance().onPause(activity);
    }

    public static void onStop(Activity activity) {
        AdvertHelper.getInstance().onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        AdvertHelper.getInstance().onDestroy(activity);
    }
}
