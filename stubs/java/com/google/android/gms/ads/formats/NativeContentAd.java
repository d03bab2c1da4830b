// Stand-in for Google Mobile Ads com.google.android.gms.ads.formats.NativeContentAd.
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public NativeContentAd(NativeAdOptions options) {
        super(options);
    }

    public Image getLogo() {
        return image;
    }
}
