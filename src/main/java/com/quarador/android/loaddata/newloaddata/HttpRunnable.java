/*
 * Runs one POST on a pool thread with OkHttp and hands the outcome back through the
 * ObserverCallBack. run builds the client and request from the fields set on HttpRunnableFather.
 * It passes the first part of any Set-Cookie header to the cookie listener, and on a 2xx answer it
 * stores the body in a cache file named from the url and fields. With loadCache set, a failed call
 * or a non-2xx answer falls back to that file, and deliver posts the result to the handler.
 */
package com.quarador.android.loaddata.newloaddata;

import com.quarador.LEAP.Base.Encrypt.EncryptService;
import com.quarador.android.util.IntenetUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Okio;

/**
 * Posts the fields with the session cookie, reports a new session cookie, keeps the answer in
 * the cache folder and, when asked to load the cache, answers from it if the server can't be
 * reached.
 */
public class HttpRunnable extends HttpRunnableFather {

    public HttpRunnable() {
    }

    @Override
    public void run() {
        String data = null;
        HttpResponse httpResponse = null;
        try {
            // A timeout of 0 or less means the network's default: on wifi (state 1) with both
            // timeouts at -1, connect and read each wait 18000 ms; on mobile or with no context,
            // each waits 30000 ms.
            int networkTimeOut = context != null && IntenetUtil.getNetworkState(context) == 1 ? wifiTimeOut : mobileTimeOut;
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeOut > 0 ? connectTimeOut : networkTimeOut, TimeUnit.MILLISECONDS)
                    .readTimeout(soTimeOut > 0 ? soTimeOut : networkTimeOut, TimeUnit.MILLISECONDS)
                    .build();
            Request.Builder request = new Request.Builder().url(url).post(body());
            if (cookID != null && !cookID.isEmpty()) {
                request.header("Cookie", cookID);
            }
            if (appVersion != null) {
                request.header("appVersion", appVersion);
            }
            Response response = client.newCall(request.build()).execute();
            try {
                // Stays null when the call throws before an answer arrives, and the callback then
                // receives null.
                httpResponse = new BasicHttpResponse(HttpVersion.HTTP_1_1, response.code(), response.message());
                String setCookie = response.header("Set-Cookie");
                if (setCookie != null && onCookIDListener != null) {
                    // Only the name=value part is passed on: "id=abc; Path=/" becomes "id=abc".
                    onCookIDListener.onCookID(setCookie.split(";")[0]);
                }
                if (response.isSuccessful()) {
                    data = response.body().string();
                    writeCache(data);
                }
            } finally {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only a missing body reaches the cache; a non-2xx answer and an IOException both leave
        // data null.
        if (data == null && loadCache) {
            data = readCache();
        }
        deliver(data, httpResponse);
    }

    private RequestBody body() {
        // Types 2 and 4 use multipart only when there is at least one field; with no fields, every
        // type sends an empty form. Null values are sent as empty strings.
        if ((requestType == 2 || requestType == 4) && map != null && !map.isEmpty()) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            return builder.build();
        }
        FormBody.Builder builder = new FormBody.Builder();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return builder.build();
    }

    private void deliver(final String data, final HttpResponse httpResponse) {
        if (callBack == null) {
            return;
        }
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                // The runnable itself goes along so the receiver can take it off ThreadPool.
                callBack.back(data, url, httpResponse, HttpRunnable.this);
            }
        };
        if (handler != null) {
            handler.post(answer);
        } else {
            // Without a handler, the callback runs on the pool thread.
            answer.run();
        }
    }

    /** One cache file per url and fields. */
    private File cacheFile() {
        if (cacheDic == null) {
            return null;
        }
        // The fields are copied into a TreeMap so that the name does not depend on the order in
        // which the map iterates its entries.
        String name = url + (map == null ? "" : new TreeMap<String, String>(map).toString());
        return new File(cacheDic, EncryptService.getInstance().MD5Encrypt(name));
    }

    private void writeCache(String data) {
        File file = cacheFile();
        if (file == null) {
            return;
        }
        try {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(data.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String readCache() {
        File file = cacheFile();
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                return Okio.buffer(Okio.source(in)).readUtf8();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
