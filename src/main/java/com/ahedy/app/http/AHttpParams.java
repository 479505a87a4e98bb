/*
 * Hands out a fresh, empty, mutable string-to-string map on every call, for use as request
 * parameters.
 */
package com.ahedy.app.http;

import java.util.HashMap;

public class AHttpParams {

    /** 每次返回一个新的参数表 */
    public static HashMap<String, String> getInstance() {
        return new HashMap<String, String>();
    }
}
