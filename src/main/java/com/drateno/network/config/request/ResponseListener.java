package com.drateno.network.config.request;

import com.drateno.http.rest.HttpResponse;

public interface ResponseListener<T> {
    void onSucceed(int what, HttpResponse<T> response);

    void onFailed(int what, HttpResponse<T> response);
}
