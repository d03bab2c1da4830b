package com.drateno.advert.video;

/** Events of a video network: 0 closed, 2 clicked, 4 displayed, 5 watched to the end. */
public interface VideoListener {
    void onEvent(int eventCode, String advertCode);

    void onFailed(int errorCode, String errorMsg, String advertCode);
}
