package com.drateno.network.config.request;

/** A parsed answer: its content, or null when the request failed. */
public class RequestResult {
    private final String content;

    public RequestResult(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
