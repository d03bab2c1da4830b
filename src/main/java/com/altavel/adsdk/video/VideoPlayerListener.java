package com.altavel.adsdk.video;

/** What a video ad player reports; positions are in seconds. */
public interface VideoPlayerListener {
    void onVideoPlay(Player player);

    void onVideoResume(Player player);

    void onVideoPause(Player player);

    void onVideoComplete(Player player);

    void onVideoError(Player player);

    void onVideoVolumeChanged(Player player, int volume);

    void onVideoClick(Player player);

    void onVideoProgress(Player player, int currentPosition, int maxPosition);
}
