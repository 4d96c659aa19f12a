/*
 * Holds process-wide state as a TinkerApplication subclass. Instance fields keep session data such
 * as the login bean, token, server addresses, location, the kckp account values and two sets of
 * four licence beans, all read and written through plain accessors. Static fields keep the
 * application context, main thread, its id, looper and a Handler, filled by init or the static
 * setters and exposed through two sets of static getters over the same fields. init also sets the
 * kckp values and starts ImageLoader and StatService, so it must run before anything reads them.
 */
package quarador.phone.com.bjjt_jyb.Application;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.Address;
import com.baidu.mobstat.StatService;
import com.quarador.LEAP.Base.Encrypt.EncryptService;
import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.tinker.loader.app.TinkerApplication;

import com.quarador.android.util.PrefUtils;

public class BaseApplication extends TinkerApplication {
    private static Context mContext;
    private static Thread mMainThread;
    private static long mMainTreadId;
    private static Looper mMainLooper;
    private static Handler mHandler;
    private EntityBean loginInfo;

    private String baseServerUrl; //基础的地址
    private String token; //登录后 存储token

    private String wxServerUrl; //微信地址

    public String getNationid() {
        return nationid;
    }

    public void setNationid(String nationid) {
        this.nationid = nationid;
    }

    public EntityBean getJfJszBean_new() {
        return JfJszBean_new;
    }

    public void setJfJszBean_new(EntityBean jfJszBean_new) {
        JfJszBean_new = jfJszBean_new;
    }

    public EntityBean getJfXszBean_new() {
        return JfXszBean_new;
    }

    public void setJfXszBean_new(EntityBean jfXszBean_new) {
        JfXszBean_new = jfXszBean_new;
    }

    public EntityBean getYfJszBean_new() {
        return YfJszBean_new;
    }

    public void setYfJszBean_new(EntityBean yfJszBean_new) {
        YfJszBean_new = yfJszBean_new;
    }

    public EntityBean getYfXszBean_new() {
        return YfXszBean_new;
    }

    public void setYfXszBean_new(EntityBean yfXszBean_new) {
        YfXszBean_new = yfXszBean_new;
    }

    private String nationid;//民族的nationid

    //驾驶证、行驶证相关
    private EntityBean JfJszBean;
    private EntityBean JfXszBean;
    private EntityBean YfJszBean;
    private EntityBean YfXszBean;


    /**
     * Kept apart from the four beans above; the _new accessors read and write only these, so
     * setting one set leaves the other unchanged.
     */
    private EntityBean JfJszBean_new;
    private EntityBean JfXszBean_new;
    private EntityBean YfJszBean_new;
    private EntityBean YfXszBean_new;


    private String defaultCityCode;//默认的城市代码
    private String kckpName;//创建用户的账号
    private String kckpPass;//创建用户的密码
    private String kckpUserType;//创建用户类型

    private String serverUrl, updateUrl, areaid;
    private String longitude, latitude, address;
    private Address Addressbean;

    /**
     * Tinker resolves the delegate and loader classes from these name strings at run time, so
     * renaming either class breaks startup; false is passed as the load-verify flag.
     */
    public BaseApplication() {
        super(7, "quarador.phone.com.bjjt_jyb.tinker.TinkerRealApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }

    public EntityBean getJfJszBean() {
        return JfJszBean;
    }

    public void setJfJszBean(EntityBean jfJszBean) {
        JfJszBean = jfJszBean;
    }

    public EntityBean getJfXszBean() {
        return JfXszBean;
    }

    public void setJfXszBean(EntityBean jfXszBean) {
        JfXszBean = jfXszBean;
    }

    public EntityBean getYfJszBean() {
        return YfJszBean;
    }

    public void setYfJszBean(EntityBean yfJszBean) {
        YfJszBean = yfJszBean;
    }

    public EntityBean getYfXszBean() {
        return YfXszBean;
    }

    public void setYfXszBean(EntityBean yfXszBean) {
        YfXszBean = yfXszBean;
    }

    public String getDefaultCityCode() {
        return defaultCityCode;
    }

    public void setDefaultCityCode(String defaultCityCode) {
        this.defaultCityCode = defaultCityCode;
    }

    public String getKckpName() {
        return kckpName;
    }

    public void setKckpName(String kckpName) {
        this.kckpName = kckpName;
    }

    public String getKckpPass() {
        return kckpPass;
    }

    public void setKckpPass(String kckpPass) {
        this.kckpPass = kckpPass;
    }

    public String getKckpUserType() {
        return kckpUserType;
    }

    public void setKckpUserType(String kckpUserType) {
        this.kckpUserType = kckpUserType;
    }

    public EntityBean getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(EntityBean loginInfo) {
        this.loginInfo = loginInfo;
    }

    public String getBaseServerUrl() {
        return baseServerUrl;
    }

    public void setBaseServerUrl(String baseServerUrl) {
        this.baseServerUrl = baseServerUrl;
    }


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getWxServerUrl() {
        return wxServerUrl;
    }

    public void setWxServerUrl(String wxServerUrl) {
        this.wxServerUrl = wxServerUrl;
    }

    /**
     * This and getContext return the same static field; it stays null until init or setmContext
     * runs.
     */
    public static Context getmContext() {
        return mContext;
    }

    public static Thread getmMainThread() {
        return mMainThread;
    }

    public static long getmMainTreadId() {
        return mMainTreadId;
    }

    public static Looper getmMainLooper() {
        return mMainLooper;
    }

    public static Handler getmHandler() {
        return mHandler;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getAreaid() {
        return areaid;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getAddress() {
        return address;
    }

    public static void setmContext(Context mContext) {
        BaseApplication.mContext = mContext;
    }

    public static void setmMainThread(Thread mMainThread) {
        BaseApplication.mMainThread = mMainThread;
    }

    public static void setmMainTreadId(long mMainTreadId) {
        BaseApplication.mMainTreadId = mMainTreadId;
    }

    public static void setmMainLooper(Looper mMainLooper) {
        BaseApplication.mMainLooper = mMainLooper;
    }

    public static void setmHandler(Handler mHandler) {
        BaseApplication.mHandler = mHandler;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Address getAddressbean() {
        return Addressbean;
    }

    public void setAddressbean(Address addressbean) {
        Addressbean = addressbean;
    }

    /**
     * The getters from here on repeat the getm* getters above over the same static fields.
     */
    public static Handler getHandler() {
        return mHandler;
    }

    public static Context getContext() {
        return mContext;
    }

    public static Thread getMainThread() {
        return mMainThread;
    }

    public static long getMainTreadId() {
        return mMainTreadId;
    }

    public static Looper getMainThreadLooper() {
        return mMainLooper;
    }

    /**
     * Builds a new bean on every call from the current kckpName and kckpPass, so later setter
     * calls show up; before init both entries are null.
     */
    public EntityBean getKckpRequestBean() {
        EntityBean bean = new EntityBean();
        bean.set("username", kckpName);
        bean.set("password", kckpPass);
        return bean;

    }

    /**
     * Should run on the main thread: it records the calling thread and its id as the main ones,
     * and Handler() binds mHandler to the calling thread's looper.
     */
    public void init() {
        String loginInfoStr = PrefUtils.getString(getApplicationContext(), "loginInfo", null);

        if (0 != 0 && !"".equals(loginInfoStr)) {
            EntityBean loginInfo = (EntityBean) JSONSerializer.getInstance().DeSerialize(loginInfoStr, EntityBean.class);
            if (null != loginInfo) {
                token = loginInfo.getBean("userinfo").getString("token", null);
            }
        }

        kckpName = "110000002000";
        // kckpPass keeps what MD5Encrypt returns, so getKckpRequestBean sends that digest rather
        // than the plain text.
        kckpPass = EncryptService.getInstance().MD5Encrypt("YOUR_KCKP_PASSWORD");

        // Set before the ImageLoader configuration below, which is built from this context.
        mContext = getApplicationContext();
        mMainThread = Thread.currentThread();
        mMainTreadId = android.os.Process.myTid();
        mMainLooper = getMainLooper();
        mHandler = new Handler();

        // 图片加载框架配置

        // Get singleton instance of ImageLoader
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader has to be initialised before any displayImage call, such as the one in the
        // photo adapter; the default configuration is used.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

        StatService.autoTrace(getApplicationContext(), true);
    }
}
