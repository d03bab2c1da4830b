// Stand-in for Google Mobile Ads com.google.android.gms.ads.formats.NativeCustomTemplateAd:
// com.mobvista.msdk's AdMobNativeLoader looks this class up by name to tell that the SDK is there.
package com.google.android.gms.ads.formats;

public interface NativeCustomTemplateAd {
}
