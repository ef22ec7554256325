/*
 * Sends GraphQL requests through the inherited POST call to the "graphql" path and turns each
 * reply into a typed result. The query and any variables become the JSON body. A reply with no
 * body, a non-empty errors list or no data object becomes a DBException, built by mapGraphQlError.
 * Otherwise the data map is returned as-is or converted to the requested type with the Gson set up
 * in the constructor.
 */
package com.renritor.rest.client;

import com.renritor.rest.client.interceptor.HttpInterceptor;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;

import java.net.http.HttpClient;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.utils.GsonUtils;

public abstract class AbstractGraphQlClient extends AbstractRestClient {

    protected AbstractGraphQlClient(
        @NotNull String url,
        int connectTimeoutMs,
        int readTimeoutMs,
        @Nullable List<HttpInterceptor> interceptors,
        @Nullable HttpClient.Redirect redirect
    ) {
        super(url, connectTimeoutMs, readTimeoutMs, interceptors, redirect);
        // Untyped JSON numbers are read as BigDecimal to keep their precision
        this.gson = GsonUtils.gsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.BIG_DECIMAL).create();
    }

    protected <T> T executeGraphQl(
        @NotNull String query,
        @NotNull Class<T> dataType,
        @NotNull String errorDesc
    ) throws DBException {
        return executeGraphQl(query, Map.of(), dataType, errorDesc);
    }

    @SuppressWarnings("unchecked")
    protected <T> T executeGraphQl(
        @NotNull String query,
        @NotNull Map<String, ?> payloadVariables,
        @NotNull Class<T> dataType,
        @NotNull String errorDesc
    ) throws DBException {
        // The "variables" key is left out entirely when no variables are given, so the body is
        // just {"query": ...}.
        Map<String, ?> payload = payloadVariables.isEmpty()
            ? Map.of("query", query)
            : Map.of("query", query, "variables", payloadVariables);
        Map<?, ?> resp = executePostRequest("graphql", Map.of(), payload, Map.class);
        List<?> error = resp != null && resp.get("errors") instanceof List<?> err ? err : null;

        // Because && binds tighter than ||, an empty errors list counts as success as long as data
        // is a map.
        if (resp == null || error != null && !error.isEmpty() || !(resp.get("data") instanceof Map<?, ?> data)) {
            throw mapGraphQlError(errorDesc, error);
        }

        // For example, asking for Map.class returns the parsed data map unchanged without a Gson
        // round trip.
        if (dataType.isInstance(data)) {
            return (T) data;
        }
        try {
            // The map is turned back into a JSON tree so Gson can bind it to the target class's
            // fields.
            return gson.fromJson(gson.toJsonTree(data), dataType);
        } catch (JsonParseException e) {
            throw new DBException("Invalid GraphQL response", e);
        }
    }

    protected DBException mapGraphQlError(@NotNull String errorDesc, List<?> error) {
        // Only the first error's message is used, for example "Load failed: Not found".
        if(error != null && !error.isEmpty() && error.get(0) instanceof Map<?,?> errorMap && errorMap.get("message") instanceof String message) {
            return new DBException(errorDesc + ": " + message);
        }
        return new DBException(errorDesc);
    }
}
