package com.drateno.http.rest;

import com.drateno.http.HttpMethod;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import lib.util.FileCopier;

/** One HTTP request with an optional body; execute() runs it on the calling thread and reads a text answer. */
public class HttpRequest {
    private final String url;
    private final HttpMethod method;
    private byte[] body;
    private String contentType;

    public HttpRequest(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    public void setBody(String body, String contentType) {
        setBody(body.getBytes(Charset.forName("UTF-8")), contentType);
    }

    public void setBody(byte[] body, String contentType) {
        this.body = body;
        this.contentType = contentType;
    }

    public String getUrl() {
        return url;
    }

    /** The answer; its code is -1 when there was no answer. */
    public HttpResponse<String> execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method.name());
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                return new HttpResponse<String>(code, null);
            }
            try (InputStream in = connection.getInputStream()) {
                return new HttpResponse<String>(code, FileCopier.readString(in));
            }
        } catch (IOException e) {
            return new HttpResponse<String>(-1, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
