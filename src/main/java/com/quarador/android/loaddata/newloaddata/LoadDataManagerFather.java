/*
 * Holds the configuration of a data-loading manager in public fields and keeps it across restarts
 * in one shared-preferences file. The constructor reads each setting back, and each setter updates
 * its field and, when a context exists, writes the new value under its own key. Arrays are stored
 * as comma-joined text and login info as JSON, and the constructor rebuilds both. The constructor
 * also creates the CookiesManager, a Handler and an empty runnable map.
 * trustManagerForCertificates turns a certificate stream into an X509TrustManager that trusts only
 * those certificates.
 */
package com.quarador.android.loaddata.newloaddata;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.loaddata.cookie.CookiesManager;
import com.quarador.android.util.PreferenceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public abstract class LoadDataManagerFather {
    public int requestType = 2;// 请求类型，默认值为2;
    public static final String SessionUnavailIntentAction = "com.quarador.loginForCookId";// session已过期广播命令;SessionUnavailIntentAction
    public static final String LoginOutIntentAction = "com.quarador.loginout";// 登出广播命令;LoginOutIntentAction
    public static final String DataKey = "data";// 网络请求参数data key值
    public static final String PackageNameKey = "packageName";// 网络请求参数packageName key值
    public boolean showNetNotice = false;// 控制是否显示网络请求过程中的动画;
    public int count = 0;// 数据加载请求次数;
    public String cacheDic = null;// 缓存文件目录
    public int mobileTimeOut = 30 * 1000;// 移动网络下超时毫秒数
    public int wifiTimeOut = 18 * 1000;// wifi网络下超时毫秒数
    public int connectTimeOut = -1;// 请求连接超时
    public int soTimeOut = -1;// 数据读取超时
    public HashMap<String, HttpRunnableFather> httpRunnableHashMap;// 存放参与异步请求对象的容器;
    public Context context;// 上下文;
    public Handler handler = null;// 消息处理器
    /**
     * Created in the constructor with the same context; its saved cookie string lives in the same
     * SP_NAME file as these settings.
     */
    public CookiesManager cookiesManager;
    public EntityBean loginInfoBean;
    public String cerName;// 证书名称
    /**
     * Restored by splitting the saved comma-joined text; stays null when nothing was saved.
     */
    public String[] loginOutArray;
    public String[] sessionTimeOutArray;
    public String appVersion;
    /**
     * Holds the value stored under the RESTATEKEY preference entry; "restate" is the default both
     * here and when that entry is absent.
     */
    public String restateKey = "restate";
    public String loginAgainClassFullPath = null;
    /**
     * Preference key for loginAgainClassFullPath; the constructor reads with this initial value,
     * so changing it only affects later setLoginAgainClassFullPath calls.
     */
    public String loginAgainClassFullPathKey = "loginAgainClassFullPathKey";
    public static final String CONNECT_TIME_OUT_NAME = "conTimeOut";
    public static final String SO_TIME_OUT_NAME = "soTimeOut";
    public static final String CER_NAME_KEY = "cerNameKey";
    public static final String LOGINOUT_KEY_NAME = "loginOutKeyName";// 缓存loginOutArray
    public static final String SESSION_TIMEOUT_KEY_NAME = "sessionTimeOutKeyName";// 缓存sessionTimeOutArray
    public static final String REQUEST_TYPE_KEY_NAME = "requestTypeKeyName";
    public static final String SHOW_NOTICE_KEY_NAME = "showNetNoticeKeyName";
    public static final String CACHE_DIC_KEY = "cacheDicKeyName";
    public static final String CONFIG_CACHE_MOBILE_TIMEOUT_KEY_NAME = "mobileTimeOutKeyName";
    public static final String CONFIG_CACHE_WIFI_TIMEOUT_KEY_NAME = "wifiTimeOutKeyName";
    public static final String LOGININFO_KEY_NAME = "loginInfoBeanKeyName";// 缓存loginInfo
    public static final String APPVERSION_KEY_NAME = "appVersionKeyName";// 缓存appVersion
    public static final String SERVICENAME_KEY_NAME = "serviceNameKeyName";
    public static final String IP_KEY_NAME = "ipKeyName";
    public static final String PARAMBEAN_KEY_NAME = "paramBeanKeyName";
    /**
     * Single preferences file for every setting below and for the CookiesManager cookie string,
     * always opened with MODE_PRIVATE.
     */
    public static final String SP_NAME = "LoadDataManagerFatherName";// 缓存文件名
    private static final String RESTATEKEY = "restateKey";
    public String cookID;



    /**
     * Passed to OnRequestCompleteListener.onError to say why a request failed.
     */
    public enum ResultType {// 返回结果类型
        NoNetWorks, LoginOut, Success, Failure
    }

    /**
     * Loads each persisted setting from SP_NAME, falling back to the same defaults as the field
     * initializers when a key is missing; with a null context it only builds the handler, map and
     * cookie manager.
     */
    public LoadDataManagerFather(Context context) {
        this.context = context;
        // new Handler() attaches to the calling thread's Looper, so the constructor must run on a
        // thread that has one, such as the main thread.
        handler = new Handler();
        httpRunnableHashMap = new HashMap<>();
        cookiesManager = new CookiesManager(context);
        if (context != null) {
            String loginInfoStr = PreferenceUtils.getPrefString(SP_NAME, Context.MODE_PRIVATE, context, LOGININFO_KEY_NAME, null);
            // Login info is saved as JSON by setLoginInfoBean and deserialized back into an
            // EntityBean here; without a saved value loginInfoBean stays null.
            if (loginInfoStr != null) {
                loginInfoBean = (EntityBean) JSONSerializer.getInstance().DeSerialize(loginInfoStr, EntityBean.class);
            }

            appVersion = PreferenceUtils.getPrefString(SP_NAME, Context.MODE_PRIVATE, context, APPVERSION_KEY_NAME, null);
            restateKey = PreferenceUtils.getPrefString(SP_NAME, Context.MODE_PRIVATE, context, RESTATEKEY, "restate");
            loginAgainClassFullPath = PreferenceUtils.getPrefString(SP_NAME, Context.MODE_PRIVATE, context, loginAgainClassFullPathKey, null);
            requestType = PreferenceUtils.getPrefInt(SP_NAME, Context.MODE_PRIVATE, context, REQUEST_TYPE_KEY_NAME, 2);
            showNetNotice = PreferenceUtils.getPrefBoolean(SP_NAME, Context.MODE_PRIVATE, context, SHOW_NOTICE_KEY_NAME, false);
            // The default cache directory is a folder named after the package under the external
            // storage root.
            cacheDic = PreferenceUtils.getPrefString(SP_NAME, Context.MODE_PRIVATE, context, CACHE_DIC_KEY, Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName());
            mobileTimeOut = PreferenceUtils.getPrefInt(SP_NAME, Context.MODE_PRIVATE, context, CONFIG_CACHE_MOBILE_TIMEOUT_KEY_NAME, 30 * 1000);
            wifiTimeOut = PreferenceUtils.getPrefInt(SP_NAME, Context.MODE_PRIVATE, context, CONFIG_CACHE_WIFI_TIMEOUT_KEY_NAME, 18 * 1000);
            // -1 is the default for both timeouts, here and in the field initializers.
            connectTimeOut = PreferenceUtils.getPrefInt(SP_NAME, Context.MODE_PRIVATE, context, CONNECT_TIME_OUT_NAME, -1);
            soTimeOut = PreferenceUtils.getPrefInt(SP_NAME, Context.MODE_PRIVATE, context, SO_TIME_OUT_NAME, -1);
            cerName = PreferenceUtils.getPrefString(SP_NAME, Context.MODE_PRIVATE, context, CER_NAME_KEY, null);

            String loginOutStr = PreferenceUtils.getPrefString(SP_NAME, Context.MODE_PRIVATE, context, LOGINOUT_KEY_NAME, null);
            // Text saved by setLoginOutArray, such as "a,b", splits back into {"a","b"}.
            if (loginOutStr != null) {
                loginOutArray = loginOutStr.split(",");
            }

            String sessionTimeOutStr = PreferenceUtils.getPrefString(SP_NAME, Context.MODE_PRIVATE, context, SESSION_TIMEOUT_KEY_NAME, null);
            if (sessionTimeOutStr != null) {
                sessionTimeOutArray = sessionTimeOutStr.split(",");
            }
        }
    }

    /**
     * Delegates with a null context, so settings keep their field defaults, nothing is persisted
     * and the cookie manager has no store.
     */
    public LoadDataManagerFather() {
        this(null);
    }

    // 设置证书名字;
    public void setCerName(String _CerName) {
        // Like every setter in this class, updates the field first and persists only when a
        // context exists, so without one the value lasts only for this instance.
        cerName = _CerName;
        if (context != null) {
            PreferenceUtils.setPrefString(SP_NAME, Context.MODE_PRIVATE, context, CER_NAME_KEY, cerName);
        }
    }

    // 设置登陆重进界面的类全名;
    public void setLoginAgainClassFullPath(String _LoginAgainClassFullPath) {
        loginAgainClassFullPath = _LoginAgainClassFullPath;
        if (context != null) {
            PreferenceUtils.setPrefString(SP_NAME, Context.MODE_PRIVATE, context, loginAgainClassFullPathKey, loginAgainClassFullPath);
        }
    }

    // 设置登陆重进的标志;
    public void setRestateKey(String _RestateKey) {
        restateKey = _RestateKey;
        if (context != null) {
            PreferenceUtils.setPrefString(SP_NAME, Context.MODE_PRIVATE, context, RESTATEKEY, restateKey);
        }
    }

    /**
     * 设置需要登出的标志数组;
     *
     * @param strArray 登出标志数组;
     */
    public void setLoginOutArray(String[] strArray) {
        // Joins the elements with commas, so {"a","b"} becomes "a,b"; a null or empty array is
        // saved as an empty string. An element that contains a comma comes back as two elements
        // after the constructor's split.
        loginOutArray = strArray;
        StringBuffer tempStr = new StringBuffer();
        if (strArray != null && strArray.length > 0) {
            for (int i = 0; i < strArray.length; i++) {
                tempStr.append(strArray[i]);
                if (i != strArray.length - 1) {
                    tempStr.append(",");
                }
            }
        }
        if (context != null) {
            PreferenceUtils.setPrefString(SP_NAME, Context.MODE_PRIVATE, context, LOGINOUT_KEY_NAME, tempStr.toString());
        }
    }

    /**
     * 设置需要Session过期的标志数组;
     *
     * @param strArray session过期的标志数组;
     */
    public void setSessionTimeOutArray(String[] strArray) {
        // Uses the same comma-joined format as setLoginOutArray, which the constructor splits back
        // into the array.
        sessionTimeOutArray = strArray;
        StringBuffer tempStr = new StringBuffer();
        if (strArray != null && strArray.length > 0) {
            for (int i = 0; i < strArray.length; i++) {
                tempStr.append(strArray[i]);
                if (i != strArray.length - 1) {
                    tempStr.append(",");
                }
            }
        }
        if (context != null) {
            PreferenceUtils.setPrefString(SP_NAME, Context.MODE_PRIVATE, context, SESSION_TIMEOUT_KEY_NAME, tempStr.toString());
        }
    }

    /**
     * 设置当前版本号;
     *
     * @param _AppVersion 版本号;
     */
    public void setAppVersion(String _AppVersion) {
        appVersion = _AppVersion;
        if (context != null) {
            PreferenceUtils.setPrefString(SP_NAME, Context.MODE_PRIVATE, context, APPVERSION_KEY_NAME, appVersion);
        }
    }

    /**
     * 获得当前版本号;
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * 设置登录信息;
     *
     * @param _LoginInfoBean 登录信息;
     */
    public void setLoginInfoBean(EntityBean _LoginInfoBean) {
        loginInfoBean = _LoginInfoBean;
        if (context != null) {
            // Stored as the serializer's JSON text so the constructor can rebuild the bean on the
            // next start.
            String loginInfo = JSONSerializer.getInstance().Serialize(_LoginInfoBean);
            PreferenceUtils.setPrefString(SP_NAME, Context.MODE_PRIVATE, context, LOGININFO_KEY_NAME, loginInfo);
        }
    }

    /**
     * 获得登录信息;
     */
    public EntityBean getLoginInfoBean() {
        return loginInfoBean;
    }

    /**
     * 设置请求类型;
     *
     * @param _RequestType 请求类型;
     */
    public void setRequestType(int _RequestType) {
        requestType = _RequestType;
        if (context != null) {
            PreferenceUtils.setPrefInt(SP_NAME, Context.MODE_PRIVATE, context, REQUEST_TYPE_KEY_NAME, requestType);
        }
    }

    /**
     * 获得请求类型
     */
    public int getRequestType() {
        return requestType;
    }

    /**
     * 是否显示提示对话框;
     *
     * @param _ShowNetNotice 是否显示;
     */
    public void setShowNetNotice(boolean _ShowNetNotice) {
        showNetNotice = _ShowNetNotice;
        if (context != null) {
            PreferenceUtils.setPrefBoolean(SP_NAME, Context.MODE_PRIVATE, context, SHOW_NOTICE_KEY_NAME, showNetNotice);
        }
    }

    /**
     * 设置缓存路径;
     *
     * @param _CacheDic 缓存路径;
     */
    public void setCacheDic(String _CacheDic) {
        cacheDic = _CacheDic;
        if (context != null) {
            PreferenceUtils.setPrefString(SP_NAME, Context.MODE_PRIVATE, context, CACHE_DIC_KEY, cacheDic);
        }
    }

    /**
     * 获得缓存路径;
     */
    public String getCacheDic() {
        return cacheDic;
    }

    /**
     * 设置移动网络超时时间;
     *
     * @param _MobileTimeOut 超时时间;
     */
    public void setMobileTimeOut(int _MobileTimeOut) {
        mobileTimeOut = _MobileTimeOut;
        if (context != null) {
            PreferenceUtils.setPrefInt(SP_NAME, Context.MODE_PRIVATE, context, CONFIG_CACHE_MOBILE_TIMEOUT_KEY_NAME, mobileTimeOut);
        }
    }

    /**
     * 获得移动网络超时时间;
     */
    public int getMobileTimeOut() {
        return mobileTimeOut;
    }

    /**
     * 设置Wifi网络超时时间;
     *
     * @param _WifiTimeOut 超时时间;
     */
    public void setWifiTimeOut(int _WifiTimeOut) {
        wifiTimeOut = _WifiTimeOut;
        if (context != null) {
            PreferenceUtils.setPrefInt(SP_NAME, Context.MODE_PRIVATE, context, CONFIG_CACHE_WIFI_TIMEOUT_KEY_NAME, wifiTimeOut);
        }
    }

    /**
     * 获得Wifi网络超时时间;
     */
    public int getWifiTimeOut() {
        return wifiTimeOut;
    }

    /**
     * 设置连接超时时间;
     *
     * @param _ConnectTimeOut 超时时间
     */
    public void setConnectTimeOut(int _ConnectTimeOut) {
        connectTimeOut = _ConnectTimeOut;
        if (context != null) {
            PreferenceUtils.setPrefInt(SP_NAME, Context.MODE_PRIVATE, context, CONNECT_TIME_OUT_NAME, connectTimeOut);
        }
    }

    /**
     * 设置读取超时时间;
     *
     * @param _SoTimeOut 读取超时时间
     */
    public void setSoTimeOut(int _SoTimeOut) {
        soTimeOut = _SoTimeOut;
        if (context != null) {
            PreferenceUtils.setPrefInt(SP_NAME, Context.MODE_PRIVATE, context, SO_TIME_OUT_NAME, soTimeOut);
        }
    }

    /**
     * 请求数据完成后返回类;
     */
    public interface OnRequestCompleteListener {
        /**
         * 成功;
         *
         * @param key         请求的key;
         * @param serviceName 服务名
         * @param obj         返回结果Object对象
         */
        void onSuccess(String key, String serviceName, Object obj);

        /**
         * 失败;
         *
         * @param key         请求的key, 可能为null;
         * @param serviceName 服务名
         * @param type        网络请求返回类型;
         */
        void onError(String key, String serviceName, ResultType type);

        /**
         * 执行完成;
         *
         * @param key         请求的key;
         * @param serviceName 服务名
         */
        void onFinished(String key, String serviceName);
    }

    /**
     * 文件上传进度；
     */
    public interface OnuploadFileLishtener {
        /**
         * 回调方法。
         *
         * @param current 当前进度
         * @param total   总量
         */
        public void onUpload(long current, long total);
    }

    class TrustAllManager implements X509TrustManager {// 创建一个信任所有证书的管理类;

        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] arg0, String arg1) {

        }

        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] arg0, String arg1) {

        }

        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {

            return new java.security.cert.X509Certificate[0];
        }
    }

    // 根据证书输入流创建只信任这些证书的TrustManager;
    public X509TrustManager trustManagerForCertificates(InputStream in) throws GeneralSecurityException {
        // Reads every X.509 certificate in the stream; the stream is not closed here, so the
        // caller keeps ownership of it.
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(in);
        // An empty stream would give a trust store with no anchors, so it is rejected with
        // IllegalArgumentException.
        if (certificates.isEmpty()) {
            throw new IllegalArgumentException("expected non-empty set of trusted certificates");
        }
        char[] password = "password".toCharArray(); // Any password will work.
        KeyStore keyStore = newEmptyKeyStore(password);
        int index = 0;
        for (Certificate certificate : certificates) {
            // Aliases are the positions "0", "1" and so on, so each certificate gets its own entry
            // even when several share a subject.
            String certificateAlias = Integer.toString(index++);
            keyStore.setCertificateEntry(certificateAlias, certificate);
        }

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Because the factory is initialized from this key store alone, its trust manager accepts
        // only chains that end at these certificates, not the system roots.
        trustManagerFactory.init(keyStore);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // Exactly one X509TrustManager is required; any other result throws IllegalStateException
        // listing what was returned.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
        }
        return (X509TrustManager) trustManagers[0];
    }

    /**
     * Loading with a null stream gives an empty store of the platform default type; an IOException
     * is not expected in that case, so it is rethrown as an AssertionError.
     */
    private KeyStore newEmptyKeyStore(char[] password) throws GeneralSecurityException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            InputStream in = null; // By convention, 'null' creates an empty key store.
            keyStore.load(in, password);
            return keyStore;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
