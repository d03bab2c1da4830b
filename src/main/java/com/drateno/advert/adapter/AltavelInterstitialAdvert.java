package com.drateno.advert.adapter;

import android.app.Activity;

import com.altavel.adsdk.AdManager;
import com.altavel.adsdk.InterstitialAd;
import com.altavel.adsdk.InterstitialAdListener;
import com.drateno.advert.interstitial.InterstitialAdvert;
import com.drateno.advert.interstitial.InterstitialListener;
import com.drateno.advert.interstitial.InterstitialReloadListener;
import com.drateno.onlineconfig.OnlineConfigManager;

/** Interstitial of the Altavel ad SDK the app carries. */
public class AltavelInterstitialAdvert extends InterstitialAdvert implements InterstitialAdListener {
    private InterstitialAd ad;
    private InterstitialReloadListener reloadListener;
    private InterstitialListener showListener;

    @Override
    public String getAdvertCode() {
        return AltavelVideoAdvert.CODE;
    }

    @Override
    public void onCreate(Activity activity) {
        AdManager.getInstance().initAdManager(activity, OnlineConfigManager.getInstance().getConfigParam("Altavel_AppId", ""));
        ad = new InterstitialAd(activity, this);
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        return ad != null && ad.isInterstitialAdReady();
    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, InterstitialReloadListener listener) {
        reloadListener = listener;
        ad.loadInterstitialAd();
    }

    @Override
    public void showIntersititalAdvert(Activity activity, InterstitialListener listener) {
        if (!interstitialAdvertIsLoaded(activity)) {
            listener.onFailed(1, "not loaded", AltavelVideoAdvert.CODE);
            return;
        }
        showListener = listener;
        ad.showInterstitialAd(activity);
    }

    @Override
    public void onInterstitialAdReady() {
        if (reloadListener != null) {
            reloadListener.onReloadResult(1, AltavelVideoAdvert.CODE);
        }
    }

    @Override
    public void onInterstitialAdFailed(String errorCode) {
        if (reloadListener != null) {
            reloadListener.onReloadResult(0, AltavelVideoAdvert.CODE);
        }
    }

    @Override
    public void onInterstitialAdShow() {
        if (showListener != null) {
            showListener.onEvent(4, AltavelVideoAdvert.CODE);
        }
    }

    @Override
    public void onInterstitialAdClose() {
        if (showListener != null) {
            showListener.onEvent(0, AltavelVideoAdvert.CODE);
        }
    }

    @Override
    public void onInterstitialAdClick() {
        if (showListener != null) {
            showListener.onEvent(2, AltavelVideoAdvert.CODE);
        }
    }
}
