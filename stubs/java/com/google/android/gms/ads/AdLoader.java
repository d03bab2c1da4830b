// Stand-in for Google Mobile Ads com.google.android.gms.ads.AdLoader, with no ad unit and no ad
// server: loadAd answers on the main thread with one native ad of a format asked for (app install
// first), as the ordinary answer to a request.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (builder.appInstall != null) {
                    builder.appInstall.onAppInstallAdLoaded(new NativeAppInstallAd(builder.options));
                } else if (builder.content != null) {
                    builder.content.onContentAdLoaded(new NativeContentAd(builder.options));
                } else if (builder.listener != null) {
                    builder.listener.onAdFailedToLoad(1); // ERROR_CODE_INVALID_REQUEST
                }
            }
        });
    }

    public static class Builder {
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstall;
        private NativeContentAd.OnContentAdLoadedListener content;
        private AdListener listener;
        private NativeAdOptions options;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstall = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            content = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
