package com.altavel.adsdk;

/** What happens to a banner AdView's ads. */
public interface AdBannerListener {
    /** An ad arrived and is being shown. */
    void onAdShow(Object obj);

    void onAdError(String error);

    void onAdClick();
}
