/*
 * Base for a network request that RequestQueue runs. It carries the method, the URL, optional form
 * parameters, a cache flag, a tag for cancelling by group and a cancel flag. A subclass turns the
 * body text into a result and delivers it, and errors go to the optional listener given at
 * construction.
 */
package com.zm.ahedy.http;

import java.util.Map;

/**
 * method: 0 = GET (参数拼在地址后), 1 = POST (参数作为表单提交)
 */
public abstract class Request<T> {

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    private Object mTag;
    private boolean mShouldCache = true;
    /**
     * volatile because cancel may run on the main thread while a pool thread checks the flag.
     */
    private volatile boolean mCanceled;

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public void setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
    }

    public boolean shouldCache() {
        return mShouldCache;
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * Null means no parameters; subclasses override this to send values, and entries with null
     * values are skipped when encoding.
     */
    protected Map<String, String> getParams() {
        return null;
    }

    /** 在后台线程把返回的文本解析成结果 */
    protected abstract T parseNetworkResponse(String body) throws Exception;

    /** 在主线程交付结果 */
    protected abstract void deliverResponse(T response);

    /**
     * With no listener the error is dropped.
     */
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
