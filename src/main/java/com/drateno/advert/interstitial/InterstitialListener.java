package com.drateno.advert.interstitial;

/** Events of an interstitial network: 0 closed, 2 clicked, 4 displayed. */
public interface InterstitialListener {
    void onEvent(int eventCode, String advertCode);

    void onFailed(int errorCode, String errorMsg, String advertCode);
}
