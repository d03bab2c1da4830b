package com.drateno.advert.banner;

/** Events of a banner network: 0 closed, 2 clicked, 4 displayed. */
public interface BannerListener {
    void onEvent(int eventCode, String advertCode);

    void onFailed(int errorCode, String errorMsg, String advertCode);
}
