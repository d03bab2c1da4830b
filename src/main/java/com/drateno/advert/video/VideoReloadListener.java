package com.drateno.advert.video;

/** Progress of a preload: a start, then 1 loaded or 2 failed. */
public interface VideoReloadListener {
    void onReloadStart(int eventCode, String advertCode);

    void onReloadResult(int resultCode, String advertCode);
}
