package com.quarador.android.loaddata.newloaddata;

import android.content.Context;
import android.os.Handler;

import com.quarador.android.loaddata.ObserverCallBack;

import java.util.Map;

/**
 * One request of the thread-pool path: the manager fills it in through the setters and hands it
 * to {@link ThreadPool}; {@link #run()} posts the fields to the url and answers through the
 * {@link ObserverCallBack} on the handler's thread.
 */
public abstract class HttpRunnableFather implements Runnable {

    protected String appVersion;
    protected Map<String, String> map;
    /** 1 and 3: a form body; 2 and 4: a multipart body. */
    protected int requestType = 1;
    protected String url;
    protected String cookID;
    protected boolean loadCache;
    protected String cacheDic;
    protected Context context;
    protected int mobileTimeOut = 30 * 1000;
    protected int wifiTimeOut = 18 * 1000;
    /** -1: the timeout of the current network (wifi or mobile). */
    protected int connectTimeOut = -1;
    protected int soTimeOut = -1;
    protected Handler handler;
    protected OnCookIDListener onCookIDListener;
    protected ObserverCallBack callBack;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCookID(String cookID) {
        this.cookID = cookID;
    }

    public void setLoadCache(boolean loadCache) {
        this.loadCache = loadCache;
    }

    public void setCacheDic(String cacheDic) {
        this.cacheDic = cacheDic;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setMobileTimeOut(int mobileTimeOut) {
        this.mobileTimeOut = mobileTimeOut;
    }

    public void setWifiTimeOut(int wifiTimeOut) {
        this.wifiTimeOut = wifiTimeOut;
    }

    public void setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    public void setSoTimeOut(int soTimeOut) {
        this.soTimeOut = soTimeOut;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnCookIDListener(OnCookIDListener onCookIDListener) {
        this.onCookIDListener = onCookIDListener;
    }

    public void setCallBack(ObserverCallBack callBack) {
        this.callBack = callBack;
    }
}
