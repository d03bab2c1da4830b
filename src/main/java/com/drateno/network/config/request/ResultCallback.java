package com.drateno.network.config.request;

public interface ResultCallback {
    void onResult(RequestResult result);
}
