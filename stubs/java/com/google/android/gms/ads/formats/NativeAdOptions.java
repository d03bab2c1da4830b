// Stand-in for Google Mobile Ads com.google.android.gms.ads.formats.NativeAdOptions.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    /** Images come as URIs only, without drawables. */
    final boolean urlsOnly;

    private NativeAdOptions(boolean urlsOnly) {
        this.urlsOnly = urlsOnly;
    }

    public static final class Builder {
        private boolean urlsOnly;

        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            urlsOnly = returnUrls;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(urlsOnly);
        }
    }
}
