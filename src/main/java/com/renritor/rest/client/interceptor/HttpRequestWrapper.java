/*
 * Wraps a JDK request; withHeader copies it, keeping every header and adding one more value.
 */
package com.renritor.rest.client.interceptor;

import java.net.http.HttpRequest;

public record HttpRequestWrapper(HttpRequest request) {

    public HttpRequestWrapper withHeader(String key, String value) {
        return new HttpRequestWrapper(HttpRequest.newBuilder(request, (name, v) -> true).header(key, value).build());
    }
}
