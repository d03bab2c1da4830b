package com.drateno.advert.adapter;

import android.app.Activity;

import com.altavel.adsdk.VideoAd;
import com.altavel.adsdk.VideoAdListener;
import com.altavel.adsdk.imp.OnVideoLPGListener;
import com.drateno.advert.video.VideoAdvert;
import com.drateno.advert.video.VideoListener;
import com.drateno.advert.video.VideoReloadListener;
import com.drateno.onlineconfig.OnlineConfigManager;

/** Rewarded video of the Altavel ad SDK the app carries (its app id: online config "Altavel_AppId"). */
public class AltavelVideoAdvert extends VideoAdvert implements VideoAdListener, OnVideoLPGListener {
    public static final String CODE = "altavel";
    private VideoReloadListener reloadListener;
    private VideoListener showListener;
    private boolean created;

    @Override
    public String getAdvertCode() {
        return CODE;
    }

    @Override
    public void onCreate(Activity activity) {
        String appId = OnlineConfigManager.getInstance().getConfigParam("Altavel_AppId", "");
        VideoAd.getInstance().init(activity, appId, this).setOnLPGClickListener(this);
        created = true;
    }

    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        return created && VideoAd.getInstance().isVideoReady();
    }

    @Override
    public void reloadVideoAdvert(Activity activity, VideoReloadListener listener) {
        reloadListener = listener;
        listener.onReloadStart(0, CODE);
        VideoAd.getInstance().loadVideoAd();
    }

    @Override
    public void showVideoAdvert(Activity activity, VideoListener listener) {
        showListener = listener;
        VideoAd.getInstance().playVideoAd();
    }

    @Override
    public void onVideoAdStart() {
        if (showListener != null) {
            showListener.onEvent(4, CODE);
        }
    }

    @Override
    public void onVideoAdComplete() {
        if (showListener != null) {
            showListener.onEvent(5, CODE);
        }
    }

    @Override
    public void onVideoAdClose() {
        if (showListener != null) {
            VideoListener l = showListener;
            showListener = null;
            l.onEvent(0, CODE);
        }
    }

    @Override
    public void onVideoAdFailed(String errorCode) {
        if (showListener != null) {
            VideoListener l = showListener;
            showListener = null;
            l.onFailed(1, errorCode, CODE);
        } else if (reloadListener != null) {
            reloadListener.onReloadResult(2, CODE);
        }
    }

    @Override
    public void onVideoAdProgress(int currentPosition, int duration) {
    }

    @Override
    public void onVideoAdReady() {
        if (reloadListener != null) {
            reloadListener.onReloadResult(1, CODE);
        }
    }

    @Override
    public void onVideoLPGClickListener() {
        if (showListener != null) {
            showListener.onEvent(2, CODE);
        }
    }
}
