/*
 * Weex module with three JavaScript-callable methods. takePicture asks the host activity for
 * storage and camera permissions. Once they are granted, it launches the custom camera screen with
 * a title and an overlay image URL. The saved path comes back to the host activity under a fixed
 * request code. getPictureInfo and getPictureByte decode the image file at a given path and pass
 * the result to a JavaScript callback.
 */
package com.quarador.kckppicture;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.OnWeexRequestPremessionResultListener;
import com.solmera.app.WeexValue;

import java.util.HashMap;
import java.util.Map;

public class KckpTakePictureModule extends WXModule {

    private static final int TAKEPIC = 1;

    /**
     * 调用自定义相机拍照方法
     *
     * @param topTitle        头部title
     * @param backgroundImage 背景图片url
     */
    @JSMethod(uiThread = true)
    public void takePicture(String topTitle, final String backgroundImage) {
        try {
            //获取Activity，必须转QuaradorWeexActivity
            final QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            // Only the granted branch is handled here; nothing is started if permission is denied.
            activity.requestPermission(permissions, "拒绝权限会影响您对app的使用", new OnWeexRequestPremessionResultListener() {
                @Override
                public void onAllowPremession() {
                    if (activity != null) {
                        Intent intent = new Intent(activity, HeNanSurfaceViewCameraActivity.class);
                        Bundle bundle = new Bundle();
                        // The keys match those read by the camera activity; titleBottom is not
                        // sent, so the bottom caption is empty.
                        bundle.putString("title", topTitle);
                        bundle.putString("backgroundImage", backgroundImage);
                        intent.putExtras(bundle);
                        //固定的相机RequestCode
                        activity.startActivityForResult(intent, WeexValue.RESULT_CODE_FOR_WEEX2ACTIVITY);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取文件的信息（大小、宽、高）
     *
     * @param cdCardPath sd卡路径
     * @param jsCallback 回调方法，返回一个map类型的数据
     */
    @JSMethod(uiThread = true)
    public void getPictureInfo(String cdCardPath, JSCallback jsCallback) {
        // The callback is invoked in finally; if decoding or measuring fails, the map passed to it
        // holds only the entries added before the exception, and may be empty.
        Map<String, String> pictureInfo = new HashMap<>();
        //获取Bitmap
        Bitmap bitmap = BitmapFactory.decodeFile(cdCardPath);
        try {
            pictureInfo.put("imagebig", String.valueOf(PictureFileUtils.getBitmapSize(bitmap)));
            pictureInfo.put("imagewide", String.valueOf(bitmap.getWidth()));
            pictureInfo.put("imageheigth", String.valueOf(bitmap.getHeight()));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (jsCallback != null) {
                jsCallback.invoke(pictureInfo);
            }
        }
    }

    /**
     * 获取图片byte
     *
     * @param cdCardPath sd卡路径
     * @param jsCallback 回调方法，返回string类型的图片的byte
     */
    @JSMethod(uiThread = true)
    public void getPictureByte(String cdCardPath, JSCallback jsCallback) {
        // The callback is always invoked; it receives null if the conversion throws.
        String result = null;
        //获取Bitmap
        Bitmap bitmap = BitmapFactory.decodeFile(cdCardPath);
        try {
            result = PictureFileUtils.Bitmap2Bytes(bitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (jsCallback != null) {
                jsCallback.invoke(result);
            }
        }
    }
}
