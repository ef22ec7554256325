/*
 * Lets code wrap sending: an implementation reads chain.request(), may pass a changed request to
 * proceed, and returns a response.
 */
package com.renritor.rest.client.interceptor;

import java.io.IOException;

public interface HttpInterceptor {

    HttpResponseWrapper intercept(Chain chain) throws IOException, InterruptedException;

    interface Chain {

        HttpRequestWrapper request();

        // Passes the request on; after the last interceptor it is sent
        HttpResponseWrapper proceed(HttpRequestWrapper request) throws IOException, InterruptedException;
    }
}
