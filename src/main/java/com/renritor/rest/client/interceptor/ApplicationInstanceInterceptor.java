/*
 * Sends the given application instance id in the CB-Client-App-ID header when the id is not empty.
 */
package com.renritor.rest.client.interceptor;

public class ApplicationInstanceInterceptor extends AbstractKeyValueInterceptor {

    public static String CB_APP_ID_HEADER = "CB-Client-App-ID";

    public ApplicationInstanceInterceptor(String id) {
        super(CB_APP_ID_HEADER, id);
    }
}
