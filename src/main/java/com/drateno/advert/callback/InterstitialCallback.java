package com.drateno.advert.callback;

import com.drateno.advert.entity.AdErrorCode;

/** What happens to an interstitial that was asked for. */
public interface InterstitialCallback {
    void onInterstitialClosed();

    void onInterstitialClicked();

    void onInterstitialShowSucceeded();

    void onInterstitialShowFailed(AdErrorCode errorCode);
}
