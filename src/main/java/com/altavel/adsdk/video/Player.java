package com.altavel.adsdk.video;

/** A video ad player, as its listeners see it. */
public interface Player {
    void playAd(String path);

    void start();

    void pause();

    void resume();

    void stopAd();
}
