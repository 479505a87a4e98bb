/*
 * Defines a request whose response body Gson turns into the caller's generic type, with the form
 * parameters and the success listener given at construction. The base Request calls getParams for
 * the outgoing parameters and parseNetworkResponse on the body text. It then calls deliverResponse
 * with the parsed value, which goes straight to the listener.
 */
package com.ahedy.app.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zm.ahedy.http.Request;
import com.zm.ahedy.http.Response;

import java.util.Map;

/**
 * 返回 json 由 Gson (只读 @Expose 字段) 解析成 TypeToken 的类型
 */
public class NewGsonRequest<T> extends Request<T> {

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private final TypeToken<T> mTypeToken;
    private final Response.Listener<T> mListener;
    private final Map<String, String> mParams;

    public NewGsonRequest(int method, String url, TypeToken<T> typeToken, Response.Listener<T> listener,
                          Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, errorListener);
        mTypeToken = typeToken;
        mListener = listener;
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected T parseNetworkResponse(String body) {
        // The TypeToken keeps the full generic type, so a body holding a list parses into that
        // typed list rather than into raw maps.
        return GSON.fromJson(body, mTypeToken.getType());
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
