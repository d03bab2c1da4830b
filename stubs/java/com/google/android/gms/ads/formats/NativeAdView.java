// Stand-in for Google Mobile Ads com.google.android.gms.ads.formats.NativeAdView: the view that
// shows a native ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private NativeAd ad;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd ad) {
        this.ad = ad;
    }
}
