// Stand-in for Google Mobile Ads com.google.android.gms.ads.formats.NativeAppInstallAd.
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public NativeAppInstallAd(NativeAdOptions options) {
        super(options);
    }

    @Override
    public CharSequence getCallToAction() {
        return "Install";
    }

    public Image getIcon() {
        return image;
    }

    public Double getStarRating() {
        return 4.5;
    }
}
