package com.altavel.adsdk;

/** What happens to an interstitial ad. */
public interface InterstitialAdListener {
    void onInterstitialAdReady();

    void onInterstitialAdFailed(String errorCode);

    void onInterstitialAdShow();

    void onInterstitialAdClose();

    void onInterstitialAdClick();
}
