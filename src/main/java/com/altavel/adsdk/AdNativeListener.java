package com.altavel.adsdk;

import java.util.List;

/** What happens to a request for native ads. */
public interface AdNativeListener {
    void onNativeAdReceived(List<NativeAdInfo> ads);

    void onNativeAdError(String error);
}
