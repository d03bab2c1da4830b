package com.drateno.http;

public enum HttpMethod {
    GET, POST
}
