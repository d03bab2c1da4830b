package com.mobvista.msdk.out;

public interface PreloadListener {
    void onPreloadSucceed();

    void onPreloadFaild(String reason);
}
