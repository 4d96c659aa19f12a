/*
 * Hosts one Weex page and serves its modules with screens outside Weex. photo, takeCamera and
 * startScan each store their listener in a field and start another screen; onActivityResult
 * matches the request code, hands the outcome to that listener and clears the field, then passes
 * every result on to the Weex instance. Permission requests get increasing request codes, and
 * their notice and listener stay in a SparseArray until onRequestPermissionsResult. refreshWeex
 * swaps in a new Weex instance, and each render sets the content view through onViewCreated.
 */
package com.solmera.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.android.util.PrefUtils;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXRenderStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描    述    weex页面的容器：每个weex页面运行在一个QuaradorWeexActivity里
 * <p>
 * It renders the page named by the extra bundleUrl: as given when the stored loadUrlTypeKey is 1
 * (remote), else from the unzipped bundle under getExternalFilesDir("Weex") (local, the default).
 * While FirstInstallAppKey is still true the bundle is not unzipped yet, so the page renders on
 * the first refreshWeex(). Every container joins WXApplication's list on create and leaves it
 * on destroy. Results of screens outside Weex (request code 2048) reach the page's JS as the
 * global event quaradorWeexToActivityBack {code, data}; every result also reaches the page's modules.
 */
public class QuaradorWeexActivity extends Activity implements IWXRenderListener {
    private static final String TAG = "QuaradorWeexActivity";
    public static final String BUNDLE_URL_KEY = "bundleUrl";
    /**
     * Values of the stored loadUrlTypeKey: only 1 loads remotely, and any other value, including
     * the default 2, loads from the local bundle.
     */
    private static final int LOAD_URL_REMOTE = 1;
    private static final int LOAD_URL_LOCAL = 2;

    /**
     * refreshWeex destroys and replaces this instance, so read the field anew rather than keep a
     * reference.
     */
    public WXSDKInstance mWXSDKInstance;
    private String bundleUrl;
    private String params;

    /**
     * Pending permission requests keyed by request code; codes count up from 1, so two requests in
     * flight keep separate listeners.
     */
    private final SparseArray<PermissionRequest> permissionRequests = new SparseArray<>();
    private int nextPermissionRequestCode = 1;
    /**
     * Each field holds the one pending answer of its kind; a second call before the result arrives
     * replaces the first, and the first listener then never hears back.
     */
    private OnResultListener photoListener;
    private OnResultListener cameraListener;
    /**
     * Where the camera app writes the picture; onActivityResult reads it back from here.
     */
    private File cameraFile;
    private JSCallback scanCallback;
    private OnWeexCallBackListener onWeexCallBackListener;

    /** Opens a weex page in a new container on top of the given context. */
    public static void startPage(Context from, String url, String params) {
        Intent intent = new Intent(from, QuaradorWeexActivity.class);
        intent.putExtra(BUNDLE_URL_KEY, url);
        intent.putExtra(WeexValue.START_ACTIVTY_PARAMS_KEY, params);
        // A context that is no Activity, such as the application, has no task to stack onto, so
        // Android needs NEW_TASK to start an activity from it.
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXApplication.getInstance().addWeexActivity(this);
        bundleUrl = getIntent().getStringExtra(BUNDLE_URL_KEY);
        params = getIntent().getStringExtra(WeexValue.START_ACTIVTY_PARAMS_KEY);
        mWXSDKInstance = new WXSDKInstance(this);
        mWXSDKInstance.registerRenderListener(this);
        if (!PrefUtils.getBoolean(this, WeexValue.FirstInstallAppKey, true)) {
            render();
        }
    }

    private void render() {
        // A missing or empty bundleUrl renders nothing and leaves the screen without a content
        // view.
        String url = pageUrl(bundleUrl);
        if (url != null) {
            // bundleUrl stays the page name while url is where it loads from, so a local and a
            // remote load carry the same page name.
            mWXSDKInstance.renderByUrl(bundleUrl, url, null, params, WXRenderStrategy.APPEND_ASYNC);
        }
    }

    /** The address the page is loaded from, by the stored loadUrlTypeKey. */
    private String pageUrl(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        if (PrefUtils.getInt(this, WeexValue.LOAD_URL_TYPE_KEY, LOAD_URL_LOCAL) == LOAD_URL_REMOTE) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // A file address already names a local file and is used as is.
        if ("file".equals(uri.getScheme())) {
            return url;
        }
        // A remote address names the same page of the local bundle by its path.
        String path = uri.getScheme() == null ? url : uri.getPath();
        // Leading slashes go so the path is taken relative to the Weex directory.
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return Uri.fromFile(new File(getExternalFilesDir("Weex"), path)).toString();
    }

    /** 刷新当前页面：新的实例重新加载当前的bundle */
    public void refreshWeex() {
        // The old instance is destroyed first so it stops getting lifecycle events; the new view
        // arrives again through onViewCreated.
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityDestroy();
        }
        mWXSDKInstance = new WXSDKInstance(this);
        mWXSDKInstance.registerRenderListener(this);
        render();
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Every render, including one after refreshWeex, replaces the whole content view.
        setContentView(view);
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        Log.w(TAG, errCode + ": " + msg);
    }

    /** 请求权限：全部允许后回调；被拒绝时提示notice */
    public void requestPermission(String[] permissions, String notice, OnWeexRequestPremessionResultListener listener) {
        // Only permissions not yet granted are asked for; when all are held, the listener answers
        // at once on the calling thread and no system dialog shows.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onAllowPremession();
            }
            return;
        }
        // A fresh code lets onRequestPermissionsResult find this request's notice and listener
        // again.
        int requestCode = nextPermissionRequestCode++;
        permissionRequests.put(requestCode, new PermissionRequest(notice, listener));
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequest request = permissionRequests.get(requestCode);
        // Codes this container did not issue are ignored; the entry is removed so each answer is
        // delivered once.
        if (request == null) {
            return;
        }
        permissionRequests.remove(requestCode);
        // An empty result, as when the dialog is cancelled, counts as denied; otherwise every
        // permission must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // On denial the listener is not called; only the notice, if one was given, is shown.
        if (granted) {
            if (request.listener != null) {
                request.listener.onAllowPremession();
            }
        } else if (request.notice != null) {
            Toast.makeText(this, request.notice, Toast.LENGTH_SHORT).show();
        }
    }

    /** 获取照片：模式1用系统的内容选择器，其他用相册；imageData是图片的数据 */
    public void photo(int mode, OnResultListener listener) {
        photoListener = listener;
        Intent intent;
        if (mode == 1) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // The answer arrives in onActivityResult under REQUEST_PHOTO_CODE.
        startActivityForResult(intent, WeexValue.REQUEST_PHOTO_CODE);
    }

    /** 拍照：照片存到应用的图片目录，经authoritiesName的FileProvider交给相机 */
    public void takeCamera(String authoritiesName, OnResultListener listener) {
        cameraListener = listener;
        // The name is the current time in milliseconds, so each shot gets a new file.
        cameraFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
        // From Android N a file Uri handed to another app throws FileUriExposedException, so the
        // FileProvider named by authoritiesName must cover the pictures directory.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, authoritiesName, cameraFile) : Uri.fromFile(cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags let the camera app write through the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, WeexValue.REQUEST_CAMERA_CODE);
    }

    /** 扫码：扫到的内容交给callback，取消时为null */
    public void startScan(JSCallback callback) {
        // Only the latest callback is kept; it is answered once and then cleared.
        scanCallback = callback;
        new IntentIntegrator(this).initiateScan();
    }

    public void setOnWeexCallBackListener(OnWeexCallBackListener listener) {
        onWeexCallBackListener = listener;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The page shows again: a page opened from it has closed.
        if (onWeexCallBackListener != null) {
            onWeexCallBackListener.onCallBack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WeexValue.REQUEST_PHOTO_CODE) {
            // A cancelled pick or a missing data Intent delivers null to the listener.
            Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
            deliverImage(photoListener, uri);
            photoListener = null;
        } else if (requestCode == WeexValue.REQUEST_CAMERA_CODE) {
            // With EXTRA_OUTPUT set the camera may return no data Intent, so the picture is read
            // back from cameraFile.
            deliverImage(cameraListener, resultCode == RESULT_OK ? Uri.fromFile(cameraFile) : null);
            cameraListener = null;
        } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanCallback != null) {
                // A cancelled scan gives null contents, so the callback gets null.
                scanCallback.invoke(result == null ? null : result.getContents());
                scanCallback = null;
            }
        } else if (requestCode == WeexValue.RESULT_CODE_FOR_WEEX2ACTIVITY && mWXSDKInstance != null) {
            // Every extra of the returned Intent is copied into data; with no Intent the map is
            // empty, and code is SUCCESS_CODE only for RESULT_OK.
            Map<String, Object> extras = new HashMap<>();
            if (data != null && data.getExtras() != null) {
                for (String key : data.getExtras().keySet()) {
                    extras.put(key, data.getExtras().get(key));
                }
            }
            Map<String, Object> back = new HashMap<>();
            back.put(WeexValue.CALLBACK_CODE_KEY, resultCode == RESULT_OK ? WeexValue.SUCCESS_CODE : WeexValue.FAIL_CODE);
            back.put(WeexValue.DATA, extras);
            mWXSDKInstance.fireGlobalEventCallback(WeexValue.WEEX_To_Activity_Method_NAME, back);
        }
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void deliverImage(OnResultListener listener, Uri uri) {
        if (listener == null) {
            return;
        }
        // No Uri, an unreadable one and an empty file all give onResult(null); a picture gives a
        // map whose one key is imageData.
        String imageData = uri == null ? null : readImage(uri);
        if (imageData == null) {
            listener.onResult(null);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("imageData", imageData);
        listener.onResult(map);
    }

    /** The picture's bytes in the form the modules hand images to JS (JSONSerializer). */
    private String readImage(Uri uri) {
        // try-with-resources closes the stream on every path; openInputStream can return null,
        // which counts as no picture.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end; the greater-than-zero test also stops on a zero read.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // An empty picture counts as none rather than an empty string.
            return out.size() == 0 ? null : JSONSerializer.getInstance().Serialize(out.toByteArray());
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "cannot read " + uri, e);
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        List<QuaradorWeexActivity> lists = WXApplication.getInstance().getLists();
        // The null check keeps destroy from failing when the application holds no list.
        if (lists != null) {
            lists.remove(this);
        }
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityDestroy();
        }
        super.onDestroy();
    }

    /**
     * Pairs a request's notice with its listener until the system answers; either may be null.
     */
    private static class PermissionRequest {
        final String notice;
        final OnWeexRequestPremessionResultListener listener;

        PermissionRequest(String notice, OnWeexRequestPremessionResultListener listener) {
            this.notice = notice;
            this.listener = listener;
        }
    }
}
