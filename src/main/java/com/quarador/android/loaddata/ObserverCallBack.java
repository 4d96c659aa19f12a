package com.quarador.android.loaddata;

import org.apache.http.HttpResponse;

/**
 * The answer of an {@link com.quarador.android.loaddata.newloaddata.HttpRunnable} request.
 */
public interface ObserverCallBack {

    /**
     * @param data the response body, null when the request failed
     */
    void back(String data, String url, HttpResponse httpResponse);

    /**
     * As {@link #back(String, String, HttpResponse)}, with the runnable that ran the request, so
     * the receiver can take it off the thread pool.
     */
    void back(String data, String url, HttpResponse httpResponse, Runnable runnable);
}
