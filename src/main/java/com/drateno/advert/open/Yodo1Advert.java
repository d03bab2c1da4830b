package com.drateno.advert.open;

import android.app.Activity;

import com.drateno.advert.callback.VideoCallback;
import com.drateno.advert.entity.AdErrorCode;

/**
 * Open API of the drateno (Yodo1) ad mediation, used with the activity's lifecycle. This app
 * bundles no ad network, so there is never a video to play: videoIsReady answers false and
 * showVideo reports ADVERT_ERROR_NO_ADLIST (ADVERT_ERROR_NO_SUPPORT before initSDK).
 */
public class Yodo1Advert {
    public static boolean openLog = false;
    private static String appKey;

    public static void initSDK(Activity activity, String key) {
        appKey = key;
    }

    public static void setOnLog(boolean on) {
        openLog = on;
    }

    public static boolean videoIsReady(Activity activity) {
        return false;
    }

    public static void showVideo(Activity activity, VideoCallback callback) {
        callback.onVideoShowFailed(appKey == null ? AdErrorCode.ADVERT_ERROR_NO_SUPPORT : AdErrorCode.ADVERT_ERROR_NO_ADLIST);
    }

    // No ad network to hand the lifecycle on to.
    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
