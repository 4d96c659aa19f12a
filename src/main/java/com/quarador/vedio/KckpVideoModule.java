package com.quarador.vedio;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.OnWeexRequestPremessionResultListener;
import com.solmera.app.WeexValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Weex module that lets JS start the video recorder screen and read cover-frame details of a
 * recorded video.
 */
public class KckpVideoModule extends WXModule {

    public KckpVideoModule() {
        super();
    }

    @JSMethod(uiThread = true)
    public void startVideoRecord() {
        try {
            // The cast assumes the Weex page is hosted by a QuaradorWeexActivity. Any other
            // context throws ClassCastException, which the catch below only logs.
            final QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
            //权限申请
            String[] premission = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
            activity.requestPermission(premission, "拒绝权限会影响您对app的使用", new OnWeexRequestPremessionResultListener() {
                @Override
                public void onAllowPremession() {
                    if(activity != null) {
                        Intent it = new Intent(activity, MyVideoActivity.class);
                        // The recorder replies to request code 2048 with RESULT_OK and the file
                        // path under "videoPath".
                        activity.startActivityForResult(it, WeexValue.RESULT_CODE_FOR_WEEX2ACTIVITY);
                    }
                }
            });
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    //得到视频信息
    @JSMethod(uiThread = true)
    public void getVideoInfo(String cdCardPath, JSCallback jsCallback) {
        Map<String, String> infoMap = new HashMap<>();
        try {
            // Inside the try: a file the decoder cannot read throws here, and JS still gets its answer.
            Bitmap bitmap = VideoUtil.getVideoBitmap(cdCardPath);
            infoMap.put("imagebig", String.valueOf(VideoUtil.getBitmapSize(bitmap)));
            infoMap.put("imagewide", String.valueOf(bitmap.getWidth()));
            infoMap.put("imageheigth", String.valueOf(bitmap.getHeight()));
            infoMap.put("videopicurl", VideoUtil.Bitmap2Bytes(bitmap));
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // The callback fires even when reading the bitmap fails partway. It then carries only
            // the keys filled before the exception, possibly none.
            if(jsCallback != null)
                jsCallback.invoke(infoMap);
        }
    }
}
