// Stand-in for the platform's helper.
package org.jkiss.utils;

import com.google.gson.GsonBuilder;

public class GsonUtils {

    public static GsonBuilder gsonBuilder() {
        return new GsonBuilder();
    }
}
