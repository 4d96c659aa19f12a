/*
 * Shared constants: keys for intent extras and preferences, callback codes, request and result
 * codes, and method and action names used across the app.
 */
package com.solmera.app;

public class WeexValue {

    /**
     * Preference flag; FirstQuaradorWeexActivity sets it to false when the weex zip refresh
     * starts.
     */
    public static final String FirstInstallAppKey = "FirstInstallAppKey";
    /**
     * Preference key written by WXApplication.setLoadUrlType.
     */
    public static final String LOAD_URL_TYPE_KEY = "loadUrlTypeKey";

    // 用来接收weex h5中JS返回的Code的Key
    public static final String CALLBACK_CODE_KEY = "code";
    // 请求成功的返回值
    public static final int SUCCESS_CODE = 1;
    // 请求失败的返回值
    public static final int FAIL_CODE = 0;
    // 从那个url加载weex
    public static final String URL = "url";

    // 调用的方法名
    public static final String QUARADOR_BACK_METHOD_NAME = "quaradorWeexBack";
    public static final String WEEX_To_Activity_Method_NAME = "quaradorWeexToActivityBack";

    //启动视频的界面action
    public static final String VIDEO_ACTION = "com.quarador.weex.stander.videoActivity";
    public static final String VIDEO_URL_KEY = "videoUrlKey";
    public static final String VIDEO_TITLE_KEY = "videoTitleKey";


    //读取相册
    public static final int RESULT_CODE = 1024;
    public static final int REQUEST_PHOTO_CODE = 102401;

    //拍照
    public static final int REQUEST_CAMERA_CODE = 102402;

    // 传递到activity的参数Key
    public static final String START_ACTIVTY_PARAMS_KEY = "params";
    // 返回数据的Key
    public static final String DATA = "data";

    //weex之外的resultCode
    public static final int RESULT_CODE_FOR_WEEX2ACTIVITY = 2048;
    public static final String RESPONSE_RESULT_KEY = "responseResultKey";



    //weex-zip及app版本检查的参数Key
    public static final String weexBaseURLKey = "weexBaseURLKey";
    public static final String weexMethodNameKey = "weexMethodNameKey";
    public static final String weexParameterNameKey = "weexParameterNameKey";
    public static final String weexAppNameKey = "weexAppNameKey";
    /**
     * The stored string differs from the constant's name, so senders and readers must both go
     * through this constant rather than a literal.
     */
    public static final String weexAssetsZipVersionKey = "weexAssetZipVersionKey";

    public static final String appBaseURLKey = "appBaseURLKey";
    public static final String appCurrentVersionKey = "appCurrentVersionKey";
    public static final String appMethodNameKey = "appMethodNameKey";
    public static final String appParameterNameKey = "appParameterNameKey";
    public static final String nameKey = "nameKey";
    public static final String appMarkKey = "appMarkKey";
    public static final String authoritiesNameKey = "authoritiesNameKey";

}
