// Stand-in for Unity Ads com.unity3d.ads.UnityAds (3.x), with no game id and no ad server: after
// initialize the placement is ready, and show plays an ad that is watched to the end (start, then
// finish COMPLETED, on the main thread).
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR, INTERNAL_ERROR }

    private static final String PLACEMENT = "video";
    private static IUnityAdsListener listener;

    public static void initialize(Activity activity, String gameId, final IUnityAdsListener listener) {
        UnityAds.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsReady(PLACEMENT);
            }
        });
    }

    public static boolean isReady() {
        return listener != null;
    }

    public static void show(Activity activity) {
        final IUnityAdsListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onUnityAdsStart(PLACEMENT);
                l.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
            }
        });
    }
}
