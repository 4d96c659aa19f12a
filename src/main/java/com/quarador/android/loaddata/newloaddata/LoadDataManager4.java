/*
 * Sends each request as a POST to serviceUrl + "/" + serviceName + "/query", building the body
 * from the fields of an EntityBean, either as a form or as a multipart form carrying one file. The
 * request runs on OkHttp, or on an HttpRunnable in ThreadPool, and the result is posted through
 * handler to an OnRequestCompleteListener as onError or onSuccess, usually followed by onFinished.
 * Each response is read as an EntityBean, and its status string, stored under restateKey, is
 * checked first against loginOutArray, which leads to a log-out broadcast, and then against
 * sessionTimeOutArray. A session-timeout match logs in again with loginInfoBean and repeats the
 * request; once the shared count passes 3, a session-unavailable broadcast goes out instead.
 * Requests are kept by key in callHashMap and httpRunnableHashMap so that cancelRequest can stop
 * them.
 */
package com.quarador.android.loaddata.newloaddata;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.Objects.ResultSetMetaData;
import com.quarador.android.loaddata.ObserverCallBack;
import com.quarador.android.loaddata.cookie.CookiesManager;
import com.quarador.android.util.IntenetUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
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

import org.apache.http.HttpResponse;

/**
 * One shared instance, reached through getInstance, serves every caller. Configuration such as
 * handler, cerName, cookiesManager, the status lists and the login bean is read from inherited
 * fields.
 */
public class LoadDataManager4 extends LoadDataManagerFather {

    /**
     * Created lazily by whichever getInstance overload runs first. After that, both overloads
     * return this same object.
     */
    private static LoadDataManager4 loadDataManager4 = null;

    // 经okhttp发出的请求, 按key存放, 供cancelRequest取消
    private final HashMap<String, Call> callHashMap = new HashMap<>();

    /**
     * Stores the application context rather than the caller's context, so the long-lived instance
     * does not keep an Activity reachable. The Context argument matters only on the call that
     * creates the instance.
     */
    public static LoadDataManager4 getInstance(Context context){
        if (loadDataManager4 == null){
            synchronized (LoadDataManager4.class){
                loadDataManager4 = new LoadDataManager4(context.getApplicationContext());
            }
        }
        return loadDataManager4;
    }

    /**
     * An instance created here has a null context. The code then skips the offline check, the
     * toasts and the broadcasts, because each of them is guarded by a null check on context.
     */
    public static LoadDataManager4 getInstance(){
        if (loadDataManager4 == null){
            synchronized (LoadDataManager4.class){
                loadDataManager4 = new LoadDataManager4();
            }
        }
        return loadDataManager4;
    }

    public LoadDataManager4() {
    }

    public LoadDataManager4(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Plain form POST with request type 1: no extra headers, no file, and isLoadCache set to
     * false.
     */
    public void callService(String key, String serviceUrl
            , String serviceName, EntityBean tempEntityBean
            , OnRequestCompleteListener onRequestCompleteListener){
        callServiceWithFile2(1, key, serviceUrl
                , serviceName, tempEntityBean, false, null
                , null, null, null, null,onRequestCompleteListener);
    }

    /**
     * Same form POST as callService, but with the caller's isLoadCache. On the OkHttp path that
     * flag is only passed on to the re-login step and to LoadDataUtil.loginFinish.
     */
    public void callService2(String key, String serviceUrl
            , String serviceName, EntityBean tempEntityBean
            , boolean isLoadCache, OnRequestCompleteListener onRequestCompleteListener){
        callServiceWithFile2(1, key, serviceUrl
                , serviceName, tempEntityBean, isLoadCache, null
                , null, null, null, null,onRequestCompleteListener);
    }

    /**
     * Multipart upload with request type 2. The file goes in a part named fileKeyName, and upload
     * progress is reported through onuploadFileLishtener.onUpload.
     */
    public void callService3(String key, String serviceUrl
            , String serviceName, EntityBean tempEntityBean
            , boolean isLoadCache, String fileKeyName, File file
            , String mimeType, OnuploadFileLishtener onuploadFileLishtener, OnRequestCompleteListener onRequestCompleteListener) {

        callServiceWithFile2(2, key, serviceUrl, serviceName, tempEntityBean, isLoadCache, fileKeyName, file, mimeType, null, onuploadFileLishtener, onRequestCompleteListener);
    }

    /**
     * Form POST with extra headers taken from headMap. Only entries whose value is a String become
     * headers; all others are dropped.
     */
    public void callService4(String key, String serviceUrl
            , String serviceName, EntityBean tempEntityBean
            , boolean isLoadCache, Map headMap, OnRequestCompleteListener onRequestCompleteListener){
        callServiceWithFile2(1, key, serviceUrl
                , serviceName, tempEntityBean, isLoadCache, null
                , null, null, headMap, null, onRequestCompleteListener);
    }

    /**
     * Multipart upload, like callService3, that also sends the headers found in headMap.
     */
    public void callService5(String key, String serviceUrl
            , String serviceName, EntityBean tempEntityBean
            , boolean isLoadCache, Map headMap, String fileKeyName, File file
            , String mimeType, OnuploadFileLishtener onuploadFileLishtener, OnRequestCompleteListener onRequestCompleteListener){
        callServiceWithFile2(2, key, serviceUrl, serviceName, tempEntityBean, isLoadCache, fileKeyName, file, mimeType, headMap, onuploadFileLishtener, onRequestCompleteListener);
    }

    // Request types 1 and 3 send a form body, 2 and 4 a multipart body with a file
    private void callServiceWithFile2(int requestType, String key, String serviceUrl
            , String serviceName, EntityBean tempEntityBean, boolean isLoadCache
            , String fileKeyName, File file, String mimeType, Map headMap, OnuploadFileLishtener onuploadFileLishtener, OnRequestCompleteListener onRequestCompleteListener) {
        
        // A network state of 0 counts as offline, and the request then ends at once with
        // NoNetWorks and onFinished. When context is null the check is skipped and the request
        // goes ahead.
        if (context != null && IntenetUtil.getNetworkState(context) == 0){
            if (onRequestCompleteListener != null){
                onRequestCompleteListener.onError(key, serviceName, ResultType.NoNetWorks);
                onRequestCompleteListener.onFinished(key, serviceName);
            }
            if (showNetNotice) {
                Toast.makeText(context, "没有网络连接", Toast.LENGTH_SHORT).show();
            }
        }else {

            // Exactly one builder is created, depending on the type. For any type other than 1 to
            // 4 both stay null, no field is added, and the request later ends as Failure because
            // no Request is built.
            FormBody.Builder build = null;
            MultipartBody.Builder builderFile = null;
            if (requestType == 1
                    || requestType == 3) {
                build = new FormBody.Builder();
            } else if (requestType == 2
                    || requestType == 4) {
                builderFile = new MultipartBody.Builder().setType(MultipartBody.FORM);
            }

            if (tempEntityBean != null) {
                // Field names come from the result-set metadata of the bean, and each value is
                // then looked up by that name. A bean with null metadata sends an empty body.
                ResultSetMetaData[] metaData = tempEntityBean.toResultSet().getMetaData();
                if (metaData != null) {
                    for (int i = 0; i < metaData.length; i++) {
                        String keyName = metaData[i].getName();
                        Object val = tempEntityBean.get(keyName);
                        String keyVal = null;

                        // Values are turned into text in the order String, Integer, Long, other
                        // Number, Boolean, BigDecimal, with JSON serialization for anything else.
                        // For example, Integer 5 becomes "5", Boolean true becomes "true", and a
                        // nested bean or map becomes its JSON text.
                        if (val != null) {
                            if (val instanceof String) {
                                keyVal = val.toString();
                            } else if (val instanceof Integer) {
                                keyVal = String.valueOf((int) val);
                            } else if (val instanceof Long) {
                                keyVal = String.valueOf((long) val);
                            } else if (val instanceof Number) {
                                keyVal = String.valueOf((Number) val);
                            } else if (val instanceof Boolean) {
                                keyVal = String.valueOf((boolean) val);
                            } else if (val instanceof BigDecimal) {
                                keyVal = String.valueOf((BigDecimal) val);
                            } else {
                                keyVal = JSONSerializer.getInstance().Serialize(val);
                            }
                        }

                        // A null value, or a null from the serializer, is sent as an empty string,
                        // so the field still appears in the body.
                        if (keyVal == null){
                            keyVal = "";
                        }

                        if (requestType == 1
                                || requestType == 3) {
                            build.add(keyName, keyVal);
                        } else if(requestType == 2 ||
                                requestType == 4) {
                            builderFile.addFormDataPart(keyName, keyVal);
                        }
                    }
                }
            }

            // Headers are built fresh for each call. The instanceof test also rules out null
            // values, so headMap may hold entries of any type without causing an error.
            Headers.Builder tempBuild = new Headers.Builder();
            if (headMap != null){
                Set<String> tempSet = headMap.keySet();
                if (tempSet != null){
                    for (String temp : tempSet){
                        Object tempobj = headMap.get(temp);
                        if (tempobj != null && tempobj instanceof String){
                            tempBuild.add(temp, (String) tempobj);
                        }
                    }
                }
            }

            Request request = null;

            if (requestType == 1
                    || requestType == 3) {
                request = new Request.Builder().url(serviceUrl + "/" + serviceName + "/query").headers(tempBuild.build()).post(build.build()).build();
            } else if ((requestType == 2 || requestType == 4)
                    && file != null && file.exists()) {
                // The file part is added only if the file exists on disk. Its part name is
                // fileKeyName, its filename is file.getName(), and its media type is parsed from
                // mimeType. If the file is null or missing, request stays null.
                builderFile.addFormDataPart(fileKeyName, file.getName(), RequestBody.create(MediaType.parse(mimeType), file));
                // The multipart body is wrapped so that upload progress reaches the override of
                // loading. Current and total are passed to the listener, while the done flag is
                // not passed on.
                request = new Request.Builder().url(serviceUrl + "/" + serviceName + "/query").headers(tempBuild.build()).post(new QuaradorRequestBody(builderFile.build()) {
                    @Override
                    public void loading(long current, long total, boolean done) {
                        if (onuploadFileLishtener != null){
                            onuploadFileLishtener.onUpload(current, total);
                        }
                    }
                }).build();
            }

            // Reached when the type is not 1 to 4, or when an upload has no existing file. The
            // caller then gets Failure followed by onFinished, and no network call is made.
            if (request == null) {
                if (onRequestCompleteListener != null) {
                    onRequestCompleteListener.onError(key, serviceName, ResultType.Failure);
                    onRequestCompleteListener.onFinished(key, serviceName);
                }
                return;
            }

            OkHttpClient okHttpClient = null;

            // When cerName is set, TLS trust is built from the certificate asset of that name
            // through trustManagerForCertificates. Any exception while reading it or setting up
            // SSLContext ends the request with NoNetWorks.
            if (cerName != null && !cerName.isEmpty()){
                try {
                    X509TrustManager trustManager = trustManagerForCertificates(context.getAssets().open(cerName));
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                    SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                    // A new client is built for each request, with 30-second connect and write
                    // timeouts. It uses the shared cookiesManager as its cookie jar, so cookies
                    // set by one response are sent with later requests from this class.
                    okHttpClient = new OkHttpClient.Builder()
                            .sslSocketFactory(sslSocketFactory, trustManager)
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .cookieJar(cookiesManager)
                            .build();
                } catch (Exception e) {
                    e.printStackTrace();
                    onRequestCompleteListener.onError(key, serviceName, ResultType.NoNetWorks);
                    onRequestCompleteListener.onFinished(key, serviceName);
                    return;
                }
            }else{
                // Without a certificate name the client uses the platform's default TLS trust,
                // with the same timeouts and cookie jar.
                okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .cookieJar(cookiesManager)
                        .build();
            }


            Call call = okHttpClient.newCall(request);
            // Stored before enqueue so that cancelRequest can find the call at once. A later
            // request that uses the same key replaces this entry.
            callHashMap.put(key, call);
            // OkHttp runs these callbacks on its own thread. Each outcome is posted to handler so
            // the listener runs on that handler's thread; when handler is null, the listener is
            // never called.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, IOException e) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The cancel check runs inside the posted runnable. A call
                                // cancelled through cancelRequest therefore delivers nothing, even
                                // when the network result came in before the cancel.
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
                public void onResponse(final Call call, Response response) throws IOException {
                    // The body is read and parsed on the network thread, so only the parsed bean
                    // crosses to the handler thread. A body that cannot be parsed gives null and
                    // is reported as Failure.
                    final EntityBean resultBean = (EntityBean) JSONSerializer.getInstance().DeSerialize(response.body().string(), EntityBean.class);

                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (call.isCanceled()) {
                                    return;
                                }
                                if (resultBean == null) {
                                    if (onRequestCompleteListener != null) {
                                        onRequestCompleteListener.onError(null, serviceName, ResultType.Failure);
                                        onRequestCompleteListener.onFinished(key, serviceName);
                                    }
                                } else {

                                    // Only a non-empty status string is checked against the lists.
                                    // A missing or empty status is reported as Failure and resets
                                    // count.
                                    String restate = resultBean.getString(restateKey);

                                    if (restate != null && !restate.isEmpty()) {
                                        // The arrays are copied to locals so that one snapshot is
                                        // used for the whole check. Log-out codes are checked
                                        // first, so a code that appears in both lists is handled
                                        // as a log-out.
                                        String[] tempLoginOutArray = loginOutArray;
                                        if (tempLoginOutArray != null && tempLoginOutArray.length > 0) {
                                            for (int i = 0; i < tempLoginOutArray.length; i++) {
                                                if (restate.equals(tempLoginOutArray[i])) {
                                                    // The broadcast carries the package name, so
                                                    // receivers can tell which app sent it; it is sent
                                                    // only when a context is present. The listener still
                                                    // gets Failure and onFinished.
                                                    Intent intent = new Intent(LoginOutIntentAction);
                                                    intent.putExtra(DataKey, android.R.attr.data);
                                                    if (context != null) {
                                                        intent.putExtra(PackageNameKey, context.getPackageName());
                                                        context.sendBroadcast(intent);
                                                    }
                                                    if (onRequestCompleteListener != null) {
                                                        onRequestCompleteListener.onError(null, serviceName, ResultType.Failure);
                                                    }
                                                    if (onRequestCompleteListener != null) {
                                                        onRequestCompleteListener.onFinished(key, serviceName);
                                                    }
                                                    return;
                                                }
                                            }
                                        }
                                        // 会话超时了
                                        String[] tempSessionTimeOutArray = sessionTimeOutArray;
                                        if (tempSessionTimeOutArray != null && tempSessionTimeOutArray.length > 0) {
                                            for (int i = 0; i < tempSessionTimeOutArray.length; i++) {
                                                if (restate.equals(tempSessionTimeOutArray[i])) {
                                                    // count is shared by every request on this instance
                                                    // and by the HttpRunnable path. Starting from 0, the
                                                    // first three timeout replies take it to 1, 2 and 3,
                                                    // and each triggers a re-login and retry. The fourth
                                                    // makes it 4, which is above 3, so the
                                                    // session-unavailable broadcast is sent and count
                                                    // goes back to 0.
                                                    count++;
                                                    if (count > 3) {    // 大于3次就去登录
                                                        Intent intent = new Intent(SessionUnavailIntentAction);
                                                        intent.putExtra(DataKey, "");
                                                        if (context != null) {
                                                            intent.putExtra(PackageNameKey, context.getPackageName());
                                                            context.sendBroadcast(intent);
                                                        }
                                                        count = 0;
                                                        if (onRequestCompleteListener != null) {
                                                            onRequestCompleteListener.onError(null, serviceName, ResultType.Failure);
                                                        }
                                                        if (onRequestCompleteListener != null) {
                                                            onRequestCompleteListener.onFinished(key, serviceName);
                                                        }
                                                        return;
                                                    }
                                                    // All original arguments are passed along, so that
                                                    // after logging in again the same request can be
                                                    // rebuilt, including its file, headers and progress
                                                    // listener.
                                                    getCookIdService2(requestType, key, serviceUrl, serviceName, tempEntityBean, isLoadCache, fileKeyName, file, mimeType, headMap, onuploadFileLishtener, onRequestCompleteListener);
                                                    return;
                                                }
                                            }
                                        }
                                        // Any non-empty status that matches neither list counts as
                                        // success, and the whole bean goes to onSuccess. A success
                                        // on this path leaves count unchanged.
                                        if (onRequestCompleteListener != null) {
                                            onRequestCompleteListener.onSuccess(key, serviceName, resultBean);
                                            onRequestCompleteListener.onFinished(key, serviceName);
                                        }
                                    } else {
                                        // Empty or missing status: count is reset here as well as
                                        // reported as Failure.
                                        count = 0;
                                        if (onRequestCompleteListener != null) {
                                            onRequestCompleteListener.onError(null, serviceName, ResultType.Failure);
                                        }
                                        if (onRequestCompleteListener != null) {
                                            onRequestCompleteListener.onFinished(key, serviceName);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * HttpRunnable version of the request, reached here from getCookIdService's retry. It collects
     * the fields into a String map instead of an OkHttp body and hands them, with the cache
     * settings, cookie ID and timeouts, to a runnable on ThreadPool.
     */
    private void callServiceWithFile(int requestType, String key, String serviceUrl
            , String serviceName, EntityBean tempEntityBean, boolean isLoadCache
            , String fileKeyName, File file, String mimeType, OnRequestCompleteListener onRequestCompleteListener) {

        // Same offline handling as the OkHttp path: NoNetWorks, then onFinished, and a toast if
        // showNetNotice is set.
        if (context != null && IntenetUtil.getNetworkState(context) == 0){
            if (onRequestCompleteListener != null){
                onRequestCompleteListener.onError(key, serviceName, ResultType.NoNetWorks);
                onRequestCompleteListener.onFinished(key, serviceName);
            }
            if (showNetNotice) {
                Toast.makeText(context, "没有网络连接", Toast.LENGTH_SHORT).show();
            }
        }else {
            Map<String, String> contentMap = null;

            if (tempEntityBean != null) {
                ResultSetMetaData[] metaData = tempEntityBean.toResultSet().getMetaData();
                if (metaData != null) {

                    // The map is created only when metadata exists; otherwise HttpRunnable
                    // receives a null map.
                    contentMap = new HashMap<String, String>();

                    for (int i = 0; i < metaData.length; i++) {
                        String keyName = metaData[i].getName();

                        Object val = tempEntityBean.get(keyName);

                        String keyVal = null;

                        if (val != null) {
                            if (val instanceof String) {
                                keyVal = val.toString();
                            } else if (val instanceof Integer) {
                                keyVal = String.valueOf((int) val);
                            } else if (val instanceof Long) {
                                keyVal = String.valueOf((long) val);
                            } else if (val instanceof Number) {
                                keyVal = String.valueOf((Number) val);
                            } else if (val instanceof Boolean) {
                                keyVal = String.valueOf((boolean) val);
                            } else if (val instanceof BigDecimal) {
                                keyVal = String.valueOf((BigDecimal) val);
                            } else {
                                keyVal = JSONSerializer.getInstance().Serialize(val);
                            }
                        }
                        // Unlike the OkHttp path, a null value is put into the map as null rather
                        // than as an empty string.
                        contentMap.put(keyName, keyVal);
                    }
                }
            }

            HttpRunnableFather httpRunnable = new HttpRunnable();

            // The timeouts, cache flag, cacheDic and cookID come from inherited settings and are
            // copied onto each runnable as it is built.
            httpRunnable.setAppVersion(appVersion);
            httpRunnable.setMap(contentMap);
            httpRunnable.setRequestType(requestType);
            httpRunnable.setUrl(serviceUrl + "/" + serviceName + "/query");
            httpRunnable.setCookID(cookID);
            httpRunnable.setLoadCache(isLoadCache);
            httpRunnable.setCacheDic(cacheDic);
            httpRunnable.setContext(context);

            httpRunnable.setMobileTimeOut(mobileTimeOut);
            httpRunnable.setWifiTimeOut(wifiTimeOut);
            httpRunnable.setConnectTimeOut(connectTimeOut);
            httpRunnable.setSoTimeOut(soTimeOut);

            //抓取handler
            httpRunnable.setHandler(handler);
            // The runnable reports the cookie ID it receives, and storing it in cookID makes later
            // runnables send it.
            httpRunnable.setOnCookIDListener(new OnCookIDListener() {
                @Override
                public void onCookID(String cookIDStr) {
                    cookID = cookIDStr;
                }
            });

            // Only the overload that receives the runnable does any work; the three-argument
            // overload is left empty.
            httpRunnable.setCallBack(new ObserverCallBack() {
                @Override
                public void back(String data, String url, HttpResponse httpResponse) {

                }

                @Override
                public void back(String data, String url, HttpResponse httpResponse, Runnable runnable) {
                    // The finished runnable is taken out of ThreadPool before its result is
                    // handled.
                    ThreadPool.remove(runnable);
                    // No data resets count and reports Failure; this branch does not call
                    // onFinished.
                    if (data == null || "".equals(data)){
                        count = 0;
                        if (onRequestCompleteListener != null) {
                            onRequestCompleteListener.onError(null, serviceName, ResultType.Failure);
                        }
                        return;
                    }
                    count = 0;

                    // count has already been cleared for any non-empty reply, before parsing. A
                    // reply that cannot be parsed reports Failure only, without onFinished.
                    EntityBean result = (EntityBean) JSONSerializer.getInstance().DeSerialize(data, EntityBean.class);

                    if (result == null) {
                        count = 0;
                        if (onRequestCompleteListener != null) {
                            onRequestCompleteListener.onError(null, serviceName, ResultType.Failure);
                        }
                        return;
                    }

                    String restate = result.getString(restateKey);

                        // On a log-out match, the raw response text goes into the broadcast under
                        // DataKey, then Failure and onFinished follow.
                        if (loginOutArray != null && loginOutArray.length > 0){
                            for (int i = 0; i < loginOutArray.length; i++) {
                                if (restate.equals(loginOutArray[i])) {
                                    Intent intent = new Intent(LoginOutIntentAction);
                                    intent.putExtra(DataKey, data);
                                    if (context != null){
                                        intent.putExtra(PackageNameKey, context.getPackageName());
                                        context.sendBroadcast(intent);
                                    }
                                    if (onRequestCompleteListener != null) {
                                        onRequestCompleteListener.onError(null, serviceName, ResultType.Failure);
                                    }
                                    if (onRequestCompleteListener != null) {
                                        onRequestCompleteListener.onFinished(key,serviceName);
                                    }
                                    return;
                                }
                            }
                        }

                        // 会话超时了
                        if (sessionTimeOutArray != null && sessionTimeOutArray.length > 0) {
                            // A session-timeout match increments the shared count and, at 3 or
                            // below, logs in again through getCookIdService, which then runs this
                            // request again.
                            for (int i = 0; i < sessionTimeOutArray.length; i++) {
                                if (restate.equals(sessionTimeOutArray[i])) {
                                    count++;
                                    if (count > 3) {    // 大于3次就去登录
                                        Intent intent = new Intent(SessionUnavailIntentAction);
                                        intent.putExtra(DataKey, "");
                                        if (context != null){
                                            intent.putExtra(PackageNameKey, context.getPackageName());
                                            context.sendBroadcast(intent);
                                        }
                                        count = 0;
                                        if (onRequestCompleteListener != null) {
                                            onRequestCompleteListener.onError(null, serviceName, ResultType.Failure);
                                        }
                                        if (onRequestCompleteListener != null) {
                                            onRequestCompleteListener.onFinished(key,serviceName);
                                        }
                                        return;
                                    }
                                    getCookIdService(requestType, key, serviceUrl, serviceName, tempEntityBean, isLoadCache, fileKeyName, file, mimeType, onRequestCompleteListener);
                                    return;
                                }
                            }
                        }
                        // Success clears count and passes the parsed bean to onSuccess, then
                        // onFinished.
                        count = 0;
                        if (onRequestCompleteListener != null){
                            onRequestCompleteListener.onSuccess(key, serviceName, result);
                        }
                        if (onRequestCompleteListener != null) {
                            onRequestCompleteListener.onFinished(key, serviceName);
                        }
                }
            });

            // Registering under key lets cancelRequest take the runnable out of ThreadPool before
            // it starts.
            if (httpRunnableHashMap != null){
                httpRunnableHashMap.put(key, httpRunnable);
            }

            ThreadPool.execute(httpRunnable);
        }
    }

    /**
     * Logs in again on the HttpRunnable path using the stored loginInfoBean. The fields come from
     * its sub-bean under PARAMBEAN_KEY_NAME, and the address comes from its IP_KEY_NAME and
     * SERVICENAME_KEY_NAME strings. With no login bean the original request fails with Failure and
     * onFinished.
     */
    private void getCookIdService(int requestType, String key, String serviceUrl
            , String serviceName, EntityBean tempEntityBean, boolean isLoadCache
            , String fileKeyName, File file, String mimeType, OnRequestCompleteListener onRequestCompleteListener) {

        if (loginInfoBean == null){
            if (onRequestCompleteListener != null) {
                onRequestCompleteListener.onError(key, serviceName, ResultType.Failure);
                onRequestCompleteListener.onFinished(key, serviceName);
            }
        }else {
            Map<String, String> contentMap = null;
            ResultSetMetaData[] metaData = null;
            // A missing sub-bean leaves metaData and contentMap null, so the login request is sent
            // with no fields.
            EntityBean tempBean = loginInfoBean.getBean(PARAMBEAN_KEY_NAME);
            if (tempBean != null) {
                metaData = tempBean.toResultSet().getMetaData();
            }
            if (metaData != null) {

                contentMap = new HashMap<String, String>();

                for (int i = 0; i < metaData.length; i++) {
                    String keyName = metaData[i].getName();
                    Object val = tempBean.get(keyName);
                    String keyVal = null;

                    if (val != null) {
                        if (val instanceof String) {
                            keyVal = val.toString();
                        } else if (val instanceof Integer) {
                            keyVal = String.valueOf((int) val);
                        } else if (val instanceof Long) {
                            keyVal = String.valueOf((long) val);
                        } else if (val instanceof Number) {
                            keyVal = String.valueOf((Number) val);
                        } else if (val instanceof Boolean) {
                            keyVal = String.valueOf((boolean) val);
                        } else if (val instanceof BigDecimal) {
                            keyVal = String.valueOf((BigDecimal) val);
                        } else {
                            keyVal = JSONSerializer.getInstance().Serialize(val);
                        }
                    }

                    contentMap.put(keyName, keyVal);

                }
            }
            HttpRunnableFather httpRunnable = new HttpRunnable();

            httpRunnable.setAppVersion(appVersion);
            httpRunnable.setMap(contentMap);
            httpRunnable.setRequestType(requestType);
            httpRunnable.setUrl(loginInfoBean.getString(IP_KEY_NAME) + "/" + loginInfoBean.getString(SERVICENAME_KEY_NAME) + "/query");//服务地址
            httpRunnable.setCookID(cookID);
            httpRunnable.setConnectTimeOut(connectTimeOut);
            httpRunnable.setSoTimeOut(soTimeOut);

            //抓取handler
            httpRunnable.setHandler(handler);
            httpRunnable.setOnCookIDListener(new OnCookIDListener() {
                @Override
                public void onCookID(String cid) {
                    cookID = cid;
                }
            });
            httpRunnable.setCallBack(new ObserverCallBack() {
                @Override
                public void back(String data, String url, HttpResponse httpResponse) {

                }

                @Override
                public void back(String data, String url, HttpResponse httpResponse, Runnable runnable) {
                    // The reply is not inspected. Every login reply, whatever its content, sends
                    // SessionUnavailIntentAction with the raw data and then runs the original
                    // request again through callServiceWithFile.
                    ThreadPool.remove(runnable);
                    Intent intent = new Intent(SessionUnavailIntentAction);
                    intent.putExtra(DataKey, data);
                    if (context != null) {
                        intent.putExtra(PackageNameKey, context.getPackageName());
                        context.sendBroadcast(intent);
                    }
                    callServiceWithFile(requestType, key, serviceUrl, serviceName, tempEntityBean, isLoadCache, fileKeyName, file, mimeType, onRequestCompleteListener);
                }
            });

            // The same key as the original request is used, so cancelRequest with that key reaches
            // the login runnable while it is queued.
            if (httpRunnableHashMap != null) {
                httpRunnableHashMap.put(key, httpRunnable);
            }

            ThreadPool.execute(httpRunnable);
        }

    }

    /**
     * Logs in again on the OkHttp path and then either hands the reply to a LoadDataUtil, which
     * can repeat the original request, or broadcasts a log-out. The original arguments are carried
     * along only so that they can be passed to LoadDataUtil.loginFinish.
     */
    private void getCookIdService2(int requestType, String key, String serviceUrl
            , String serviceName, EntityBean tempEntityBean, boolean isLoadCache
            , String fileKeyName, File file, String mimeType, Map headMap, OnuploadFileLishtener onuploadFileLishtener, OnRequestCompleteListener onRequestCompleteListener) {

        // The login bean is read once into a local, so the null check and every later read use the
        // same object even if the field changes meanwhile.
        EntityBean tempLoginInfoBean = loginInfoBean;
        if (tempLoginInfoBean == null){
            if (onRequestCompleteListener != null) {
                onRequestCompleteListener.onError(key, serviceName, ResultType.Failure);
                onRequestCompleteListener.onFinished(key, serviceName);
            }
        }else {
            // The login request is always a plain form, even when the original request was a
            // multipart upload.
            FormBody.Builder build =  new FormBody.Builder();

            ResultSetMetaData[] metaData = null;
            EntityBean tempBean = tempLoginInfoBean.getBean(PARAMBEAN_KEY_NAME);
            if (tempBean != null) {
                metaData = tempBean.toResultSet().getMetaData();
            }
            if (metaData != null) {
                for (int i = 0; i < metaData.length; i++) {
                    String keyName = metaData[i].getName();
                    Object val = tempBean.get(keyName);
                    String keyVal = null;

                    if (val != null) {
                        if (val instanceof String) {
                            keyVal = val.toString();
                        } else if (val instanceof Integer) {
                            keyVal = String.valueOf((int) val);
                        } else if (val instanceof Long) {
                            keyVal = String.valueOf((long) val);
                        } else if (val instanceof Number) {
                            keyVal = String.valueOf((Number) val);
                        } else if (val instanceof Boolean) {
                            keyVal = String.valueOf((boolean) val);
                        } else if (val instanceof BigDecimal) {
                            keyVal = String.valueOf((BigDecimal) val);
                        } else {
                            keyVal = JSONSerializer.getInstance().Serialize(val);
                        }
                    }

                    // Null values become empty strings, as on the main OkHttp path, so that every
                    // field is still added.
                    if (keyVal == null){
                        keyVal = "";
                    }

                    build.add(keyName, keyVal);

                }
            }

            // The caller's headers from the original request are sent with the login request too.
            Headers.Builder tempBuild = new Headers.Builder();
            if (headMap != null){
                Set<String> tempSet = headMap.keySet();
                if (tempSet != null){
                    for (String temp : tempSet){
                        Object tempobj = headMap.get(temp);
                        if (tempobj != null && tempobj instanceof String){
                            tempBuild.add(temp, (String) tempobj);
                        }
                    }
                }
            }

            Request.Builder request = new Request.Builder().url(tempLoginInfoBean.getString(IP_KEY_NAME) + "/" + tempLoginInfoBean.getString(SERVICENAME_KEY_NAME) + "/query").headers(tempBuild.build()).post(build.build());


            OkHttpClient.Builder tempBuilder = new OkHttpClient.Builder();

            OkHttpClient okHttpClient = null;

            // Builds the client the same way as the main path, with the asset certificate,
            // 30-second timeouts and the shared cookie jar. A setup failure ends the original
            // request with NoNetWorks.
            if (cerName != null && !cerName.isEmpty()){
                try {
                    X509TrustManager trustManager = trustManagerForCertificates(context.getAssets().open(cerName));
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                    SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                    okHttpClient = new OkHttpClient.Builder()
                            .sslSocketFactory(sslSocketFactory, trustManager)
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .cookieJar(cookiesManager)
                            .build();
                } catch (Exception e) {
                    e.printStackTrace();
                    onRequestCompleteListener.onError(key, serviceName, ResultType.NoNetWorks);
                    onRequestCompleteListener.onFinished(key, serviceName);
                    return;
                }
            }else{
                okHttpClient = tempBuilder
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .cookieJar(cookiesManager)
                        .build();
            }
            // This call is not put into callHashMap and has no cancel check, so cancelRequest
            // cannot stop the login step.
            okHttpClient.newCall(request.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(LoginOutIntentAction);
                                intent.putExtra(DataKey, android.R.attr.data);
                                if (context != null) {
                                    intent.putExtra(PackageNameKey, context.getPackageName());
                                    context.sendBroadcast(intent);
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
                public void onResponse(Call call, Response response) throws IOException {

                    // Parsed on the network thread. Only whether the result is null matters before
                    // the choice between handing off and logging out.
                    final EntityBean loginAgainBean = (EntityBean) JSONSerializer.getInstance().DeSerialize(response.body().string(), EntityBean.class);

                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Hand the re-login result to the configured LoadDataUtil, otherwise log out
                                if (loginAgainBean != null && loginAgainClassFullPath != null && !loginAgainClassFullPath.isEmpty()){
                                    // loginAgainClassFullPath must name a class with a public
                                    // no-argument constructor that is a LoadDataUtil. Once
                                    // loginFinish receives the bean and all the original
                                    // arguments, this method reports nothing more to the listener.
                                    // A missing class, a missing constructor or a failed cast is
                                    // printed, and control falls through to the log-out.
                                    try {
                                        Class<?> tempClass = Class.forName(loginAgainClassFullPath);

                                        if (tempClass != null) {
                                            Constructor<?> tempConstructor = tempClass.getConstructor();

                                            LoadDataUtil loadDataUtil = (LoadDataUtil) tempConstructor.newInstance();

                                            if (loadDataUtil != null) {
                                                loadDataUtil.loginFinish(loginAgainBean, requestType, key, serviceUrl
                                                        , serviceName, tempEntityBean, isLoadCache, fileKeyName
                                                        , file, mimeType, headMap, onuploadFileLishtener
                                                        , onRequestCompleteListener);
                                                return;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Fallback when the reply could not be parsed, no class is
                                // configured, or reflection failed: log-out broadcast, then
                                // Failure and onFinished.
                                Intent intent = new Intent(LoginOutIntentAction);
                                intent.putExtra(DataKey, android.R.attr.data);
                                if (context != null){
                                    intent.putExtra(PackageNameKey, context.getPackageName());
                                    context.sendBroadcast(intent);
                                }
                                if (onRequestCompleteListener != null) {
                                    onRequestCompleteListener.onError(null, serviceName, ResultType.Failure);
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
     * Stops whatever runs under key on either path. A null or empty key does nothing.
     */
    public void cancelRequest(String key){
        if (key == null || key.isEmpty()){
            return;
        }
        // Removing the call and then cancelling it makes its posted callbacks return at their
        // cancel check without calling the listener.
        Call call = callHashMap.remove(key);
        if (call != null) {
            call.cancel();
        }
        if (httpRunnableHashMap != null){
            // Takes out of ThreadPool the runnable stored under the key; the map entry itself
            // stays.
            for (Map.Entry<String, HttpRunnableFather> entry : httpRunnableHashMap.entrySet()){
                String tempkey = entry.getKey();
                if (key.equals(tempkey)){
                    HttpRunnableFather httpRunnable = httpRunnableHashMap.get(tempkey);
                    ThreadPool.remove(httpRunnable);
                    return;
                }
            }
        }
    }

    /**
     * Separate form POST that uses no custom headers, no status checks and no custom TLS. The
     * listener's key is always null, and any reply that parses as a bean is reported as success.
     */
    public void getVersion(String url, String serviceName, EntityBean tempEntityBean, OnRequestCompleteListener onRequestCompleteListener){

        if (context != null && IntenetUtil.getNetworkState(context) == 0){
            if (onRequestCompleteListener != null){
                onRequestCompleteListener.onError(null, serviceName, ResultType.NoNetWorks);
                onRequestCompleteListener.onFinished(null, serviceName);
            }
            if (showNetNotice) {
                Toast.makeText(context, "没有网络连接", Toast.LENGTH_SHORT).show();
            }
        }else{

            // Field values are turned into text with the same rules as in the other request
            // builders, and nulls are sent as empty strings.
            FormBody.Builder build = new FormBody.Builder();

            if (tempEntityBean != null) {
                ResultSetMetaData[] metaData = tempEntityBean.toResultSet().getMetaData();
                if (metaData != null) {
                    for (int i = 0; i < metaData.length; i++) {
                        String keyName = metaData[i].getName();
                        Object val = tempEntityBean.get(keyName);
                        String keyVal = null;

                        if (val != null) {
                            if (val instanceof String) {
                                keyVal = val.toString();
                            } else if (val instanceof Integer) {
                                keyVal = String.valueOf((int) val);
                            } else if (val instanceof Long) {
                                keyVal = String.valueOf((long) val);
                            } else if (val instanceof Number) {
                                keyVal = String.valueOf((Number) val);
                            } else if (val instanceof Boolean) {
                                keyVal = String.valueOf((boolean) val);
                            } else if (val instanceof BigDecimal) {
                                keyVal = String.valueOf((BigDecimal) val);
                            } else {
                                keyVal = JSONSerializer.getInstance().Serialize(val);
                            }
                        }

                        if (keyVal == null){
                            keyVal = "";
                        }

                        build.add(keyName, keyVal);
                    }
                }
            }

            // The URL follows the same pattern as the other requests: url + "/" + serviceName +
            // "/query".
            Request request = new Request.Builder().url(url + "/" + serviceName + "/query").post(build.build()).build();

            OkHttpClient client = new OkHttpClient();
            client.newBuilder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();

            // Results are posted to handler like the other paths; with a null handler nothing is
            // reported.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onRequestCompleteListener != null) {
                                    onRequestCompleteListener.onError(null, serviceName, ResultType.Failure);
                                    onRequestCompleteListener.onFinished(null, serviceName);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    final EntityBean bean = (EntityBean) JSONSerializer.getInstance().DeSerialize(response.body().string(), EntityBean.class);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null bean means the body could not be parsed and is reported
                                // as Failure; otherwise onSuccess receives the bean with no look
                                // at its status.
                                if (bean == null) {
                                    if (onRequestCompleteListener != null) {
                                        onRequestCompleteListener.onError(null, serviceName, ResultType.Failure);
                                        onRequestCompleteListener.onFinished(null, serviceName);
                                    }
                                    return;
                                }
                                if (onRequestCompleteListener != null) {
                                    onRequestCompleteListener.onSuccess(null, serviceName, bean);
                                    onRequestCompleteListener.onFinished(null, serviceName);
                                }

                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * A random UUID per call gives distinct request keys, so one request's entry in the call maps
     * does not replace another's.
     */
    public String getKey(){
        return UUID.randomUUID().toString();
    }

    /**
     * Creates the cookie manager on first use if it is missing. The instance made here also
     * becomes the cookie jar for OkHttp clients built afterwards, since they read the same field.
     */
    public String getCookieString() {
        if (cookiesManager == null){
            cookiesManager = new CookiesManager(context);
        }
        return cookiesManager.getCookieString();
    }
}
