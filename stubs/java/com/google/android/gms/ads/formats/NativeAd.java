// Stand-in for Google Mobile Ads com.google.android.gms.ads.formats.NativeAd: the stand-in ad's
// text and images (a plain colour; its URI is empty as nothing is fetched).
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.Collections;
import java.util.List;

public abstract class NativeAd {
    final Image image;

    NativeAd(NativeAdOptions options) {
        image = new Image(options != null && options.urlsOnly ? null : new ColorDrawable(Color.LTGRAY));
    }

    public CharSequence getHeadline() {
        return "Sample ad";
    }

    public CharSequence getBody() {
        return "An ad from the Google Mobile Ads stand-in.";
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public List<Image> getImages() {
        return Collections.singletonList(image);
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public Uri getUri() {
            return Uri.EMPTY;
        }
    }
}
