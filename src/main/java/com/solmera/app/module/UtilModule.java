/*
 * Weex module that gives JavaScript pages native helpers: toasts and logging, photo and camera
 * capture, dialing, status bar height, HTTP service calls with optional file upload, global
 * events, closing pages, version checks, and scan, refresh and callback hooks on the hosting page.
 * Most methods reach native features through the hosting QuaradorWeexActivity, taken from
 * mWXSDKInstance's context, and report back by invoking the supplied JSCallback, often with null
 * on failure. The page-closing methods share the activity list held by WXApplication, finishing
 * each activity and removing it from that list in the same step. The two okhttp*WithDialog methods
 * share one lazily created waiting dialog that is shown before a request and dismissed when it
 * finishes.
 */
package com.solmera.app.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quarador.android.checkVersion.UpdataAPK1;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerForWeex;
import com.quarador.android.util.PrefUtils;
import com.quarador.longriseweexlibrary.R;
import com.squareup.okhttp.MediaType;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.OnResultListener;
import com.solmera.app.OnWeexCallBackListener;
import com.solmera.app.OnWeexRequestPremessionResultListener;
import com.solmera.app.WXApplication;
import com.solmera.app.WeexValue;
import com.solmera.app.ui.QuaradorWeexDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every public method is annotated with uiThread = true, so the Weex bridge calls it on the main
 * thread, which the toasts, dialogs and activity calls here need.
 */
public class UtilModule extends WXModule {
    // JSON请求体的媒体类型
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * One waiting dialog per module instance, created on the first showDialog call and reused
     * afterwards; it stays null until a request passes showDialog == 1.
     */
    private QuaradorWeexDialog quaradorWeexDialog;

    /**
     * 显示提示
     *
     * @param message
     */
    @JSMethod(uiThread = true)
    public void showToast(String message) {
        // Uses the hosting page's context, so the short toast appears over the current Weex page.
        Toast.makeText(mWXSDKInstance.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 日志显示
     *
     * @param tag
     * @param msg
     */
    @JSMethod(uiThread = true)
    public void log(String tag, String msg) {
        // Prefixing an empty string turns a null tag or message into the text "null", so Log.d
        // never receives null.
        Log.d("" + tag, "" + msg);
    }


    /**
     * 获取照片（模式1），把图片数据返回给前端
     *
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void photo1(final JSCallback callback) {
        // Does nothing when the page is not hosted by QuaradorWeexActivity, because the permission
        // request and the capture live on that activity; the callback is then never invoked.
        if (mWXSDKInstance.getContext() instanceof QuaradorWeexActivity) {
            final QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
            if (activity != null) {
                String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Capture starts only inside onAllowPremession, that is, after camera and storage
                // permissions are granted; if they are refused, the callback is not invoked.
                activity.requestPermission(permissions, "请打开权限，保证功能正常使用。", new OnWeexRequestPremessionResultListener() {
                    @Override
                    public void onAllowPremession() {
                        activity.photo(1, new OnResultListener() {
                            @Override
                            public void onResult(Map<String, String> map) {
                                // Only the "imageData" entry of the activity's result map reaches
                                // JS; a null map or a null callback skips the invocation.
                                if (map != null && callback != null) {
                                    callback.invoke(map.get("imageData"));
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 获取照片（模式0），把图片数据返回给前端
     *
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void photo(final JSCallback callback) {
        if (mWXSDKInstance.getContext() instanceof QuaradorWeexActivity) {
            final QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
            if (activity != null) {
                String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                activity.requestPermission(permissions, "请打开权限，保证功能正常使用。", new OnWeexRequestPremessionResultListener() {
                    @Override
                    public void onAllowPremession() {
                        // Same flow as photo1, except that it passes mode 0 to activity.photo
                        // instead of 1.
                        activity.photo(0, new OnResultListener() {
                            @Override
                            public void onResult(Map<String, String> map) {
                                if (map != null && callback != null) {
                                    callback.invoke(map.get("imageData"));
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 拍照功能，把拍照后的图片数据返回给前端
     *
     * @param authoritiesName
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void takeCamera(final String authoritiesName, final JSCallback callback) {
        if (mWXSDKInstance.getContext() instanceof QuaradorWeexActivity) {
            final QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
            if (activity != null) {
                String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                activity.requestPermission(permissions, "请打开权限，保证功能正常使用。", new OnWeexRequestPremessionResultListener() {
                    @Override
                    public void onAllowPremession() {
                        // authoritiesName is passed unchanged to the activity's camera capture,
                        // and the result goes back to JS the same way as in the photo methods.
                        activity.takeCamera(authoritiesName, new OnResultListener() {
                            @Override
                            public void onResult(Map<String, String> map) {
                                if (map != null && callback != null) {
                                    callback.invoke(map.get("imageData"));
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 下载文件，暂未实现
     *
     * @param fileUrl
     * @param fileName
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void downloadFile(String fileUrl, String fileName, JSCallback callback) {

    }

    /**
     * 上传文件，暂未实现
     *
     * @param fileUrl
     * @param fileName
     * @param showDialog
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void uploadFile(String fileUrl, String fileName, boolean showDialog, JSCallback callback) {

    }


    /**
     * 打电话功能
     *
     * @param number
     */
    @JSMethod(uiThread = true)
    public void call(final String number) {
        String[] permissions = {Manifest.permission.CALL_PHONE};
        QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
        if (activity != null) {
            activity.requestPermission(permissions, "请打开权限，保证功能正常使用。", new OnWeexRequestPremessionResultListener() {
                @Override
                public void onAllowPremession() {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call itself.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + number));
                    // If no installed app handles tel: URIs, nothing is started, instead of
                    // startActivity throwing ActivityNotFoundException.
                    if (intent.resolveActivity(mWXSDKInstance.getContext().getPackageManager()) != null) {
                        mWXSDKInstance.getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * 发送短信，暂未实现
     *
     * @param number
     * @param msg
     */
    @JSMethod(uiThread = true)
    public void sendMsg(String number, String msg) {

    }

    /**
     * 获取顶部状态栏的高度
     *
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void getStatusHeight(JSCallback callback) {
        int statusBarHeight = 0;
        // Looks up the platform dimension status_bar_height by name in the "android" package;
        // getIdentifier returns 0 when it is not found, which leaves the height at 0.
        int resourceId = mWXSDKInstance.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = mWXSDKInstance.getContext().getResources().getDimensionPixelSize(resourceId);
        }
        if (callback != null) {
            // The value is in pixels, not density-independent units.
            callback.invoke(statusBarHeight);
        }
    }

    /**
     * 调取okhttp接口方法，并且可以选择是否显示等待弹出框
     *
     * @param url
     * @param servicename
     * @param jsonParam
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void okhttpWithDialog(final int showDialog, String url, String servicename, String jsonParam, final JSCallback callback) {
        // Needs a non-empty url and servicename; otherwise the callback gets null at once, with no
        // dialog shown and no request made.
        if (url != null && !url.isEmpty() && servicename != null && !servicename.isEmpty()) {
            // Only the value 1 shows the waiting dialog; onFinished checks the same captured
            // value, so the dialog is dismissed only when it was shown.
            if (showDialog == 1) {
                showDialog();
            }

            LoadDataManagerForWeex.getInstance().callService(null, url, servicename, jsonParam, new LoadDataManagerFather.OnRequestCompleteListener() {
                @Override
                public void onSuccess(String tag, String title, Object o) {
                    if (callback != null) {
                        // The service result object goes to JS as received from
                        // LoadDataManagerForWeex.
                        callback.invoke(o);
                    }
                }

                @Override
                public void onError(String s, String s1, LoadDataManagerFather.ResultType resultType) {
                    if (callback != null) {
                        // Errors are reported as null, the same value as the validation failure,
                        // so JS cannot tell the two apart from the callback value alone.
                        callback.invoke(null);
                    }
                }

                @Override
                public void onFinished(String s, String s1) {
                    if (showDialog == 1) {
                        dismissDialog();
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.invoke(null);
            }
        }
    }

    /**
     * 调取okhttp接口方法
     *
     * @param url
     * @param servicename
     * @param jsonParam
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void okhttp(String url, String servicename, String jsonParam, final JSCallback callback) {
        // Same as okhttpWithDialog with showDialog 0, so no waiting dialog appears.
        okhttpWithDialog(0, url, servicename, jsonParam, callback);
    }

    /**
     * 调取okhttp接口方法，并且上传文件,并且可以选择是否显示等待弹出框
     *
     * @param url
     * @param servicename
     * @param jsonParam
     * @param fileKey
     * @param fileName
     * @param filepath
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void okhttpWithFileWithDialog(final int showDialog, String url, String servicename, String jsonParam, String fileKey, String fileName, String filepath, final JSCallback callback) {
        if (url != null && !url.isEmpty() && servicename != null && !servicename.isEmpty()) {
            // A file path is required here; a null or empty path reports null through the
            // callback, just like a missing url.
            if (filepath != null && !filepath.isEmpty()) {
                File file = new File(filepath);
                // Checked before the dialog is shown, so a missing file never leaves a dialog
                // open; for example, a filepath that does not exist leads to callback(null) and an
                // immediate return.
                if (!file.exists()) {
                    if (callback != null) {
                        callback.invoke(null);
                    }
                    return;
                }

                if (showDialog == 1) {
                    showDialog();
                }

                // Sends jsonParam together with the file, under fileKey and fileName, through
                // callService3; the result and the dialog are handled as in okhttpWithDialog.
                LoadDataManagerForWeex.getInstance().callService3(null, url, servicename, jsonParam, false, fileKey, file, fileName, null, new LoadDataManagerFather.OnRequestCompleteListener() {
                    @Override
                    public void onSuccess(String tag, String title, Object o) {
                        if (callback != null) {
                            callback.invoke(o);
                        }
                    }

                    @Override
                    public void onError(String s, String s1, LoadDataManagerFather.ResultType resultType) {
                        if (callback != null) {
                            callback.invoke(null);
                        }
                    }

                    @Override
                    public void onFinished(String s, String s1) {
                        if (showDialog == 1) {
                            dismissDialog();
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.invoke(null);
                }
            }
        } else {
            if (callback != null) {
                callback.invoke(null);
            }
        }
    }

    /**
     * 调取okhttp接口方法，并且上传文件
     *
     * @param url
     * @param servicename
     * @param jsonParam
     * @param fileKey
     * @param fileName
     * @param filepath
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void okhttpWithFile(String url, String servicename, String jsonParam, String fileKey, String fileName, String filepath, final JSCallback callback) {
        // Delegates with showDialog 0, so the upload runs without a waiting dialog.
        okhttpWithFileWithDialog(0, url, servicename, jsonParam, fileKey, fileName, filepath, callback);
    }

    /**
     * 获取给当前栈中页面设置的唯一标识
     *
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void getInstanceId(JSCallback callback) {
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            // The result shape is {"id": <this page's Weex instance id>}.
            jsonObject.put("id", mWXSDKInstance.getInstanceId());
            callback.invoke(jsonObject);
        }
    }

    /**
     * 发送全局广播事件
     *
     * @param name
     * @param jsonParam
     */
    @JSMethod(uiThread = true)
    public void sendGlobalMessage(String name, String jsonParam) {
        // The application-wide list of open Weex activities; nothing is sent when the list is null
        // or empty.
        List<QuaradorWeexActivity> lists = WXApplication.getInstance().getLists();
        if (lists != null && lists.size() > 0) {
            Map<String, Object> data = new HashMap<>();
            // Top-level keys of jsonParam are copied into one map; with a null jsonParam, each
            // page receives only "id".
            if (jsonParam != null) {
                JSONObject jsonObject = JSON.parseObject(jsonParam);
                if (jsonObject != null) {
                    Set<String> keySet = jsonObject.keySet();
                    if (keySet != null) {
                        for (String key : keySet) {
                            Object value = jsonObject.get(key);
                            data.put(key, value);
                        }
                    }
                }
            }

            for (QuaradorWeexActivity activity : lists) {
                if (activity != null && activity.mWXSDKInstance != null) {
                    // The same map is reused for every page, and "id" is overwritten with each
                    // receiving page's instance id before firing, so a caller-supplied "id" key is
                    // replaced. For example, with jsonParam {"k":1} and pages with ids "3" and
                    // "5", the map holds {k:1, id:"3"} when page 3 is fired and {k:1, id:"5"} when
                    // page 5 is fired.
                    data.put("id", activity.mWXSDKInstance.getInstanceId());
                    activity.mWXSDKInstance.fireGlobalEventCallback(name, data);
                }
            }
        }
    }

    /**
     * 检查版本更新
     */
    @JSMethod(uiThread = true)
    public void checkAppVersion(final JSCallback callback) {
        // The check is configured from values saved through PrefUtils under WeexValue keys;
        // missing strings default to null and the current version defaults to 0.
        UpdataAPK1 updataAPK = new UpdataAPK1(mWXSDKInstance.getContext());
        // Only the no-new-version case reports to JS, with a fixed message string; this method
        // never invokes the callback in any other case.
        updataAPK.setCheckVersionListener(new UpdataAPK1.CheckVersionListener() {
            @Override
            public void onNoNewVersion() {
                if (callback != null) {
                    callback.invoke("您已是最新版本");
                }
            }
        });
        String baseUrl = PrefUtils.getString(mWXSDKInstance.getContext(), WeexValue.appBaseURLKey, null);
        updataAPK.setBaseurl(baseUrl);
        int currentVersion = PrefUtils.getInt(mWXSDKInstance.getContext(), WeexValue.appCurrentVersionKey, 0);
        updataAPK.setCurrentVersion(currentVersion);
        updataAPK.setMark(0);
        String appMethodName = PrefUtils.getString(mWXSDKInstance.getContext(), WeexValue.appMethodNameKey, null);
        updataAPK.setMethodName(appMethodName);
        String appParameterName = PrefUtils.getString(mWXSDKInstance.getContext(), WeexValue.appParameterNameKey, null);
        updataAPK.setParameterName(appParameterName);
        String name = PrefUtils.getString(mWXSDKInstance.getContext(), WeexValue.nameKey, null);
        updataAPK.setAppName(name);
        String authoritiesName = PrefUtils.getString(mWXSDKInstance.getContext(), WeexValue.authoritiesNameKey, null);
        updataAPK.setProviderAuthority(authoritiesName);
        // Called last, so every setter above has been applied before the check starts.
        updataAPK.checkVersion();
    }

    /**
     * 销毁指定页面数
     *
     * @param num
     */
    @JSMethod(uiThread = true)
    public void popWithNum(int num) {
        // A num of zero or less does nothing.
        if (num > 0) {
            List<QuaradorWeexActivity> lists = WXApplication.getInstance().getLists();
            // Needs at least num pages in the list, or nothing is finished. For example, with 3
            // pages and num 2, index 0 is finished and removed, then the page that moved to index
            // 0 is finished, which leaves only the former third page.
            if (lists != null && lists.size() > 0 && lists.size() >= num) {
                for (int i = 0; i < num; i++) {
                    // Always takes index 0, because each removal shifts the remaining pages
                    // forward.
                    Activity activity = lists.get(0);
                    if (activity != null) {
                        activity.finish();
                        lists.remove(activity);
                    }
                }
            }
        }
    }

    /**
     * 从第二个页面起销毁指定页面数，并回调结果
     *
     * @param num
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void popWithNum2(int num, JSCallback callback) {
        Map<String, String> param = new HashMap<>();
        if (num > 0) {
            List<QuaradorWeexActivity> lists = WXApplication.getInstance().getLists();
            // The page at index 0 is kept and pages are taken from index 1; the size test needs
            // more than num + 1 pages. For example, with 4 pages and num 2, 4 > 3 holds, so the
            // former indices 1 and 2 are finished, the list becomes [former 0, former 3] and the
            // result is "1". With 3 pages, 3 > 3 fails and nothing is finished.
            if (lists != null && lists.size() > 0 && lists.size() > num + 1) {
                for (int i = 0; i < num; i++) {
                    Activity activity = lists.get(1);
                    if (activity != null) {
                        activity.finish();
                        lists.remove(activity);
                    }
                }
                param.put("result", "1");
                if (callback != null) {
                    callback.invoke(param);
                }
                return;
            }
        }
        // Reached when num is zero or less, or the list is too short; JS receives {"result":"0"}.
        param.put("result", "0");
        if (callback != null) {
            callback.invoke(param);
        }
    }

    /**
     * 销毁指定instanceId对应的页面
     *
     * @param instanceId
     */
    @JSMethod(uiThread = true)
    public void popWithInstanceId(String instanceId) {
        // A null or empty id returns without touching any page.
        if (instanceId == null || instanceId.isEmpty()) {
            return;
        }

        List<QuaradorWeexActivity> lists = WXApplication.getInstance().getLists();
        if (lists != null && lists.size() > 0) {
            QuaradorWeexActivity target = null;
            // Scans from the end, so if ids repeat, the match closest to the end of the list wins;
            // only that one page is finished and removed.
            for (int i = lists.size() - 1; i >= 0; i--) {
                QuaradorWeexActivity activity = lists.get(i);
                if (activity != null) {
                    if (instanceId.equals(activity.mWXSDKInstance.getInstanceId())) {
                        target = activity;
                        break;
                    }
                }
            }

            if (target != null) {
                target.finish();
                lists.remove(target);
            }
        }
    }

    /**
     * 开始扫码功能
     */
    @JSMethod(uiThread = true)
    public void startScan(JSCallback callback) {
        QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
        if (activity != null) {
            // The activity receives the callback and handles the scan and the delivery of its
            // result.
            activity.startScan(callback);
        }
    }

    /**
     * 刷新当前页面方法
     */
    @JSMethod(uiThread = true)
    public void refreshWeex() {
        QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
        if (activity != null) {
            // Delegates the reload of the current page to the hosting activity.
            activity.refreshWeex();
        }
    }

    /**
     * 注册回调监听
     *
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void registerCallBack(final JSCallback callback) {
        QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
        if (activity != null) {
            // invokeAndKeepAlive keeps the JS callback usable, so each onCallBack can invoke it
            // again with an empty string; calling registerCallBack again sets a new listener on
            // the activity.
            activity.setOnWeexCallBackListener(new OnWeexCallBackListener() {
                @Override
                public void onCallBack() {
                    if (callback != null) {
                        callback.invokeAndKeepAlive("");
                    }
                }
            });
        }
    }

    /**
     * 取消回调监听
     */
    @JSMethod(uiThread = true)
    public void unRegisterCallBack() {
        QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
        if (activity != null) {
            // Clearing the listener stops further invocations of the callback registered earlier.
            activity.setOnWeexCallBackListener(null);
        }
    }

    /**
     * 显示等待层
     */
    private void showDialog() {
        // The dialog is built from the page's context with the WeexCustomDialog style and needs a
        // non-null context.
        if (mWXSDKInstance.getContext() != null) {
            if (quaradorWeexDialog == null) {
                quaradorWeexDialog = new QuaradorWeexDialog(mWXSDKInstance.getContext(), R.style.WeexCustomDialog);
            }

            quaradorWeexDialog.show();
        }
    }

    /**
     * 隐藏等待层
     */
    private void dismissDialog() {
        // Does nothing if no dialog has been created yet.
        if (quaradorWeexDialog != null) {
            quaradorWeexDialog.dismiss();
        }
    }
}
