/*
 * Sends JSON POST requests under a base URL and parses each string response body with Gson into a
 * type the caller names. The constructor sets the connect timeout, redirect policy and interceptor
 * list once on a shared HttpClient, while each request carries the read timeout. A request passes
 * through the interceptors in list order by way of the Step chain, which sends it only when the
 * last one calls proceed. Any exception from sending or parsing goes to exceptionHandler, which
 * subclasses may replace.
 */
package com.renritor.rest.client;

import com.renritor.rest.client.interceptor.HttpInterceptor;
import com.renritor.rest.client.interceptor.HttpRequestWrapper;
import com.renritor.rest.client.interceptor.HttpResponseWrapper;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.utils.GsonUtils;

public abstract class AbstractRestClient {

    protected final String url;
    protected final int readTimeoutMs;
    protected final List<HttpInterceptor> interceptors;
    protected final HttpClient httpClient;
    protected Gson gson = GsonUtils.gsonBuilder().create();
    /**
     * The default handler throws a DBException with the failure as its cause; a handler that
     * returns normally makes executePostRequest return null.
     */
    protected RestExceptionHandler exceptionHandler = e -> { throw new DBException("REST request failed", e); };

    protected AbstractRestClient(
        @NotNull String url,
        int connectTimeoutMs,
        int readTimeoutMs,
        @Nullable List<HttpInterceptor> interceptors,
        @Nullable HttpClient.Redirect redirect
    ) {
        this.url = url;
        this.readTimeoutMs = readTimeoutMs;
        // With an empty list the first Step sends at once, since index 0 already equals size 0.
        this.interceptors = interceptors == null ? List.of() : interceptors;
        this.httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofMillis(connectTimeoutMs))
            .followRedirects(redirect == null ? HttpClient.Redirect.NEVER : redirect).build();
    }

    // Null for an empty body, or when the exception handler returns
    protected <T> T executePostRequest(
        @NotNull String endpoint,
        @NotNull Map<String, String> headers,
        @NotNull Object body,
        @NotNull Class<T> responseType
    ) throws DBException {
        // This runs before the try, so a malformed URI from URI.create reaches the caller without
        // passing the exception handler.
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url + "/" + endpoint))
            .timeout(Duration.ofMillis(readTimeoutMs))
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(body)));
        headers.forEach(builder::header);
        try {
            // Parsed whatever the status, so GraphQL error bodies reach the caller
            HttpRequestWrapper request = new HttpRequestWrapper(builder.build());
            return gson.fromJson(new Step(this, 0, request).proceed(request).response().body(), responseType);
        } catch (Exception e) {
            exceptionHandler.handle(e);
            return null;
        }
    }

    /**
     * Index names the next interceptor to run: with three interceptors, Steps 0 to 2 call them and
     * Step 3 sends; an interceptor that never calls proceed ends the chain with its own response.
     */
    private record Step(AbstractRestClient client, int index, HttpRequestWrapper request) implements HttpInterceptor.Chain {
        @Override
        public HttpResponseWrapper proceed(HttpRequestWrapper next) throws IOException, InterruptedException {
            if (index == client.interceptors.size()) {
                return new HttpResponseWrapper(client.httpClient.send(next.request(), HttpResponse.BodyHandlers.ofString()));
            }
            return client.interceptors.get(index).intercept(new Step(client, index + 1, next));
        }
    }
}
