/*
 * Sends form or multipart POST requests through OkHttp and reports each outcome to an
 * OnRequestCompleteListener. Every public callService variant funnels into callServiceWithFile2.
 * Each picks type 1 for form bodies or type 2 for multipart uploads, and some add a header map.
 * callServiceWithFile2 checks connectivity, flattens the JSON string into fields, builds the
 * request and client, stores the Call under the caller's key and enqueues it. Response callbacks
 * are posted through the inherited handler and are skipped once the call is canceled.
 * cancelRequest uses the same key to cancel the stored Call and to pull matching runnables from
 * ThreadPool, and getKey supplies random keys.
 */
package com.quarador.android.loaddata.newloaddata;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.quarador.android.util.IntenetUtil;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uses the inherited context, handler, showNetNotice, cerName and httpRunnableHashMap fields;
 * besides the singleton, callHashMap is the only state declared here.
 */
public class LoadDataManagerForWeex extends LoadDataManagerFather {

    /**
     * Created by whichever getInstance overload runs first; later calls return this same object,
     * so a context passed afterwards is ignored.
     */
    private static LoadDataManagerForWeex loadDataManager = null;

    // 经okhttp发出的请求, 按key存放, 供cancelRequest取消
    private final HashMap<String, Call> callHashMap = new HashMap<>();

    /**
     * Keeps the application context rather than the given one; the connectivity check, the toast
     * and certificate loading all use this context.
     */
    public static LoadDataManagerForWeex getInstance(Context context) {
        if (loadDataManager == null) {
            synchronized (LoadDataManagerForWeex.class) {
                loadDataManager = new LoadDataManagerForWeex(context.getApplicationContext());
            }
        }
        return loadDataManager;
    }

    /**
     * An instance made here has no context, so callServiceWithFile2 skips its connectivity check
     * and toast.
     */
    public static LoadDataManagerForWeex getInstance() {
        if (loadDataManager == null) {
            synchronized (LoadDataManagerForWeex.class) {
                loadDataManager = new LoadDataManagerForWeex();
            }
        }
        return loadDataManager;
    }

    public LoadDataManagerForWeex() {
    }

    public LoadDataManagerForWeex(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Plain form request with no cache flag, headers or file; the result arrives through onSuccess
     * or onError, followed by onFinished.
     */
    public void callService(String key, String serviceUrl, String serviceName, String strdata, OnRequestCompleteListener onRequestCompleteListener) {

        callServiceWithFile2(1, key, serviceUrl, serviceName, strdata, false, null, null, null, null, null, onRequestCompleteListener);
    }

    /**
     * Same form request as callService, with the cache flag forwarded.
     */
    public void callService2(String key, String serviceUrl, String serviceName, String strdata, boolean isLoadCache, OnRequestCompleteListener onRequestCompleteListener) {

        callServiceWithFile2(1, key, serviceUrl, serviceName, strdata, isLoadCache, null, null, null, null, null, onRequestCompleteListener);
    }

    /**
     * 带文件上传的请求
     */
    public void callService3(String key, String serviceUrl, String serviceName, String strdata, boolean isLoadCache, String fileKey, File file, String mimeType, OnuploadFileLishtener onuploadFileLishtener, OnRequestCompleteListener onRequestCompleteListener) {

        // Type 2 builds a multipart request. If file is null or missing, no request is sent and
        // the listener gets Failure. Upload progress reaches onuploadFileLishtener.onUpload.
        callServiceWithFile2(2, key, serviceUrl, serviceName, strdata, isLoadCache, fileKey, file, mimeType, null, onuploadFileLishtener, onRequestCompleteListener);
    }

    /**
     * customMap becomes the request headers; only entries whose value is a String are sent.
     */
    public void callService4(String key, String serviceUrl, String serviceName, String strdata, boolean isLoadCache, Map customMap, OnRequestCompleteListener onRequestCompleteListener) {

        callServiceWithFile2(1, key, serviceUrl, serviceName, strdata, isLoadCache, null, null, null, customMap, null, onRequestCompleteListener);
    }

    /**
     * Multipart upload combined with custom headers from customMap.
     */
    public void callService5(String key, String serviceUrl, String serviceName, String strdata, boolean isLoadCache, Map customMap, String fileKey, File file, String mimeType, OnuploadFileLishtener onuploadFileLishtener, OnRequestCompleteListener onRequestCompleteListener) {

        callServiceWithFile2(2, key, serviceUrl, serviceName, strdata, isLoadCache, fileKey, file, mimeType, customMap, onuploadFileLishtener, onRequestCompleteListener);
    }


    /**
     * type 1/3: 表单请求; type 2/4: 带文件的 multipart 请求
     */
    private void callServiceWithFile2(final int type, final String key, final String serviceUrl, final String serviceName, final String json
            , final boolean openCache, final String fileKey, final File file, final String mimeType
            , final Map headMap, final OnuploadFileLishtener onuploadFileLishtener
            , final OnRequestCompleteListener onRequestCompleteListener) {
        // A network state of 0 is reported as NoNetWorks at once, followed by onFinished, without
        // building any request.
        if (context != null && IntenetUtil.getNetworkState(context) == 0) {
            if (onRequestCompleteListener != null) {
                onRequestCompleteListener.onError(key, serviceName, ResultType.NoNetWorks);
                onRequestCompleteListener.onFinished(key, serviceName);
            }
            // showNetNotice only decides whether the toast appears; the listener calls above
            // happen either way.
            if (showNetNotice) {
                Toast.makeText(context, "没有网络连接", Toast.LENGTH_SHORT).show();
            }
        } else {
            MultipartBody.Builder builderFile = null;
            FormBody.Builder builder = null;
            // Exactly one builder is created for types 1 to 4; for any other type both stay null
            // and the method ends in the Failure branch below.
            if (type == 1 || type == 3) {
                builder = new FormBody.Builder();
            } else if (type == 2 || type == 4) {
                builderFile = new MultipartBody.Builder().setType(MultipartBody.FORM);
            }

            // Each top-level key becomes one field holding fastjson's string form of its value,
            // e.g. {"id":7,"memo":null} gives id=7 and memo="". A string that is not a JSON object
            // makes parseObject throw to the caller.
            if (json != null) {
                JSONObject jsonObject = JSONObject.parseObject(json);
                if (jsonObject != null) {
                    Set<String> allKey = jsonObject.keySet();
                    if (allKey != null) {
                        for (String tempKey : allKey) {
                            String value = jsonObject.getString(tempKey);
                            if (value == null) {
                                value = "";
                            }
                            if (type == 1 || type == 3) {
                                builder.add(tempKey, value);
                            } else if (type == 2 || type == 4) {
                                builderFile.addFormDataPart(tempKey, value);
                            }
                        }
                    }
                }
            }

            // Null or non-String header values are dropped without error, so the request still
            // goes out.
            Headers.Builder tempBuild = new Headers.Builder();
            if (headMap != null) {
                Set<String> tempSet = headMap.keySet();
                if (tempSet != null) {
                    for (String tempKey : tempSet) {
                        Object tempobj = headMap.get(tempKey);
                        if (tempobj != null && tempobj instanceof String) {
                            tempBuild.add(tempKey, (String) tempobj);
                        }
                    }
                }
            }
            Request request = null;
            // The URL always ends in /query: serviceUrl "base" with serviceName "order" gives
            // "base/order/query".
            if (type == 1 || type == 3) {
                request = new Request.Builder()
                        .url(serviceUrl + "/" + serviceName + "/" + "query")
                        .headers(tempBuild.build())
                        .post(builder.build())
                        .build();
            } else if (type == 2 || type == 4) {
                if (file != null && file.exists()) {
                    // The file part is appended after the JSON fields; the anonymous
                    // QuaradorRequestBody's loading hook hands current and total to onUpload.
                    builderFile.addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse(mimeType), file));
                    request = new Request.Builder()
                            .url(serviceUrl + "/" + serviceName + "/" + "query")
                            .headers(tempBuild.build())
                            .post(new QuaradorRequestBody(builderFile.build()) {
                                @Override
                                public void loading(long current, long total, boolean done) {
                                    if (onuploadFileLishtener != null) {
                                        onuploadFileLishtener.onUpload(current, total);
                                    }
                                }
                            })
                            .build();
                }
            }
            // Reached for a missing file on a multipart type or an unrecognised type; the listener
            // still gets onFinished after the error.
            if (request == null) {
                if (onRequestCompleteListener != null) {
                    onRequestCompleteListener.onError(key, serviceName, ResultType.Failure);
                    onRequestCompleteListener.onFinished(key, serviceName);
                }
                return;
            }
            OkHttpClient okHttpClient = null;
            // With cerName set, TLS uses a trust manager built from that asset; any failure while
            // loading it is reported as NoNetWorks and nothing is enqueued.
            if (cerName != null && !cerName.isEmpty())
                try {
                    X509TrustManager trustManager = trustManagerForCertificates(context.getAssets().open(cerName));
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                    SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                    okHttpClient = new OkHttpClient.Builder()
                            .sslSocketFactory(sslSocketFactory, trustManager)
                            .connectTimeout(30L, TimeUnit.SECONDS)
                            .writeTimeout(30L, TimeUnit.SECONDS)
                            .build();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (onRequestCompleteListener != null) {
                        onRequestCompleteListener.onError(key, serviceName, ResultType.NoNetWorks);
                        onRequestCompleteListener.onFinished(key, serviceName);
                    }
                    return;
                }
            else {
                // A new client is built for every request; both branches use 30-second connect and
                // write timeouts and OkHttp's default read timeout.
                okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(30L, TimeUnit.SECONDS)
                        .writeTimeout(30L, TimeUnit.SECONDS)
                        .build();
            }
            Call call = okHttpClient.newCall(request);
            // Storing the Call lets cancelRequest find it. A later request under the same key
            // replaces this entry, so only the newest one can be canceled by key.
            callHashMap.put(key, call);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, IOException e) {
                    // Listener calls only go through handler; when it is null, nothing reaches the
                    // listener for this call.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // OkHttp delivers a canceled call to onFailure too; this check
                                // keeps cancelRequest silent toward the listener.
                                if (call.isCanceled()) {
                                    return;
                                }
                                if (onRequestCompleteListener != null) {
                                    onRequestCompleteListener.onError(null, serviceName, ResultType.Failure);
                                    onRequestCompleteListener.onFinished(key, serviceName);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    // The body is read here on OkHttp's callback thread, because reading it is
                    // blocking I/O; only the finished string is passed to the handler.
                    final String result = response.body().string();
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (call.isCanceled()) {
                                    return;
                                }
                                // Success needs a 2xx status and a non-empty body; anything else,
                                // including a 200 with an empty body, is reported as Failure.
                                if (!response.isSuccessful() || result == null || result.isEmpty()) {
                                    if (onRequestCompleteListener != null) {
                                        onRequestCompleteListener.onError(key, serviceName, ResultType.Failure);
                                    }
                                } else {
                                    if (onRequestCompleteListener != null) {
                                        onRequestCompleteListener.onSuccess(key, serviceName, result);
                                    }
                                }
                                // onFinished follows both outcomes, so listeners can treat it as
                                // the last call for the request.
                                if (onRequestCompleteListener != null) {
                                    onRequestCompleteListener.onFinished(key, serviceName);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 取消该key对应的请求
     *
     * @param key
     */
    public void cancelRequest(String key) {
        // Removing the entry means a second cancel for the same key finds nothing. Canceling
        // triggers onFailure, whose isCanceled check suppresses the listener.
        Call call = callHashMap.remove(key);
        if (call != null) {
            call.cancel();
        }
        // The key is also matched against the inherited runnable map, and any matching runnable is
        // handed to ThreadPool.remove.
        if (key != null && !key.isEmpty() && httpRunnableHashMap != null) {
            for (Map.Entry<String, HttpRunnableFather> entry : httpRunnableHashMap.entrySet()) {
                String tempKey = entry.getKey();
                if (key.equals(tempKey)) {
                    HttpRunnableFather httpRunnable = httpRunnableHashMap.get(tempKey);
                    ThreadPool.remove(httpRunnable);
                }
            }
        }
    }

    public String getKey() {
        // A fresh random UUID per request keeps requests from replacing each other in callHashMap.
        return UUID.randomUUID().toString();
    }


}
