/*
 * Runs requests on a pool of four daemon threads: each request is sent with HttpURLConnection, its
 * body is read as UTF-8 text and parsed by the request, and the result or error is posted to the
 * main thread. A set of pending requests, guarded by its own lock, lets cancelAll find requests by
 * tag. A request leaves the set when its outcome reaches the main thread. A canceled request is
 * skipped before sending and is not delivered afterwards, though a send already under way still
 * completes.
 */
package com.zm.ahedy.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 请求队列: 后台线程执行网络请求, 主线程交付结果
 */
public class RequestQueue {

    /**
     * Used for both the connect and the read timeout, so a request can wait up to 10 s to connect
     * and up to 10 s on each read.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    private final Set<Request<?>> mRequests = new HashSet<Request<?>>();

    /**
     * Daemon threads don't keep the JVM alive on their own.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ahttp");
            t.setDaemon(true);
            return t;
        }
    });

    public <T> Request<T> add(final Request<T> request) {
        synchronized (mRequests) {
            // Added before it runs, so cancelAll can find it while it waits or while it is sent.
            mRequests.add(request);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A cancel before a thread picks the request up skips both the network call and
                // any delivery.
                if (request.isCanceled()) {
                    return;
                }
                T result = null;
                VolleyError error = null;
                try {
                    result = request.parseNetworkResponse(perform(request));
                } catch (Exception e) {
                    // Any failure in sending, reading or parsing becomes one VolleyError; an
                    // existing VolleyError, such as one for a non-2xx status, is passed on
                    // unchanged.
                    error = e instanceof VolleyError ? (VolleyError) e : new VolleyError(e);
                }
                // Final copies so the main-thread runnable can capture them.
                final T response = result;
                final VolleyError volleyError = error;
                // Posting to the main looper lets deliverResponse and the listeners work with
                // views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mRequests) {
                            mRequests.remove(request);
                        }
                        // Checked again because cancelAll may run while the request is being sent.
                        if (request.isCanceled()) {
                            return;
                        }
                        if (volleyError == null) {
                            request.deliverResponse(response);
                        } else {
                            request.deliverError(volleyError);
                        }
                    }
                });
            }
        });
        return request;
    }

    /** 取消所有带此 tag 的请求, 已取消的请求不再交付 */
    public void cancelAll(Object tag) {
        synchronized (mRequests) {
            Iterator<Request<?>> it = mRequests.iterator();
            while (it.hasNext()) {
                Request<?> r = it.next();
                // A null tag matches nothing, so cancelAll(null) cancels no request.
                if (tag != null && tag.equals(r.getTag())) {
                    r.cancel();
                    it.remove();
                }
            }
        }
    }

    private static String perform(Request<?> request) throws Exception {
        // encode returns an empty string for null params, so the length check below always has a
        // string.
        String params = encode(request.getParams());
        String url = request.getUrl();
        boolean post = request.getMethod() == 1;
        // For GET the parameters join the URL: /list becomes /list?k=v, and /list?p=1 becomes
        // /list?p=1&k=v.
        if (!post && params.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + params;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Follows the request's shouldCache flag, which is on unless the request turns it off.
            conn.setUseCaches(request.shouldCache());
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // A POST sends the same encoded string as its body.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode completes the send and waits for the status line.
            int code = conn.getResponseCode();
            // Only 2xx statuses go on; a 404, for example, throws before any body is read.
            if (code < 200 || code > 299) {
                throw new VolleyError("HTTP " + code + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Read in 4 KB chunks until end of stream, then decoded as UTF-8 all at once, so a
            // multi-byte character split across chunks stays whole.
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success and on every exception.
            conn.disconnect();
        }
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // An entry with a null value is dropped entirely, key included.
                if (e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Key and value are both form-encoded: key "a b" with value "x&y" becomes
                // a+b=x%26y.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
