/*
 * Holds a JDK response whose body was read as a String.
 */
package com.renritor.rest.client.interceptor;

import java.net.http.HttpResponse;

public record HttpResponseWrapper(HttpResponse<String> response) {
}
