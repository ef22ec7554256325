/*
 * Adds one fixed header, named by key and valued by value, to every request passed through it,
 * then hands the new request down the chain.
 */
package com.renritor.rest.client.interceptor;

import java.io.IOException;

import org.jkiss.utils.CommonUtils;

public abstract class AbstractKeyValueInterceptor implements HttpInterceptor {

    protected final String key;
    protected final String value;

    public AbstractKeyValueInterceptor(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public HttpResponseWrapper intercept(Chain chain) throws IOException, InterruptedException {
        HttpRequestWrapper originalRequest = chain.request();
        HttpRequestWrapper newRequest = addKeyValueHeader(originalRequest);
        return chain.proceed(newRequest);
    }

    protected HttpRequestWrapper addKeyValueHeader(HttpRequestWrapper originalRequest) {
        // An empty value leaves the request as it is, so no blank header is sent.
        if (CommonUtils.isEmpty(value)) {
            return originalRequest;
        }
        return originalRequest.withHeader(key, value);
    }
}
