package com.drateno.http.rest;

/** An answer: the HTTP status (-1: none) and the body. */
public class HttpResponse<T> {
    private final int code;
    private final T body;

    public HttpResponse(int code, T body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public boolean isSucceed() {
        return code >= 200 && code < 300;
    }

    public T get() {
        return body;
    }
}
