package com.fm1031.app.util.request;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class ParamBuilder {

    private final Map<String, String> params = new HashMap<String, String>();

    public static ParamBuilder newInstance() {
        return new ParamBuilder();
    }

    public ParamBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public ParamBuilder put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public ParamBuilder putJson(String key, Object value) {
        return put(key, new Gson().toJson(value));
    }

    public Map<String, String> build() {
        return params;
    }
}
