package com.drateno.http;

import com.drateno.http.rest.HttpRequest;

/** Makes requests whose answer is read as text. */
public class HttpRequests {

    public static HttpRequest createStringRequest(String url) {
        return createStringRequest(url, HttpMethod.GET);
    }

    public static HttpRequest createStringRequest(String url, HttpMethod method) {
        return new HttpRequest(url, method);
    }
}
