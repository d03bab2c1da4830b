package com.drateno.advert.interstitial;

/** Result of a preload: 1 loaded, 0 failed. */
public interface InterstitialReloadListener {
    void onReloadResult(int resultCode, String advertCode);
}
