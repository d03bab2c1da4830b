package com.drateno.advert.callback;

import com.drateno.advert.entity.AdErrorCode;

/** What happens to a banner that was asked for. */
public interface BannerCallback {
    void onBannerClosed();

    void onBannerClicked();

    void onBannerShow();

    void onBannerShowFailed(AdErrorCode errorCode);
}
