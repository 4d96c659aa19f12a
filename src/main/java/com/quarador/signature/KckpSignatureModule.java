/*
 * Exposes two Weex JavaScript methods: one opens SignatureActivity for a result from the host
 * activity, and the other decodes an image file and passes the string from
 * SignatureUtils.Bitmap2Bytes to a JavaScript callback.
 */
package com.quarador.signature;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.WeexValue;

public class KckpSignatureModule extends WXModule {

    /**
     * 跳转签名
     */
    @JSMethod(uiThread = true)
    public void startSignature() {
        try {
            // The cast throws ClassCastException, caught below, when the Weex instance is not
            // hosted by a QuaradorWeexActivity, and then no activity is started.
            QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
            if(activity!=null){
                Intent intent = new Intent(activity,SignatureActivity.class);
                activity.startActivityForResult(intent, WeexValue.RESULT_CODE_FOR_WEEX2ACTIVITY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从本地直接根据照片获取byteString
     */
    @JSMethod(uiThread = true)
    public void getSigntureByteString(String signaturePath,JSCallback jsCallback) {
        String byteString = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(signaturePath);
            byteString = SignatureUtils.Bitmap2Bytes(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // The callback runs from finally, so JavaScript hears back even when decoding or
            // conversion throws, and then receives null.
            if(jsCallback!=null){
                jsCallback.invoke(byteString);
            }
        }
    }
}
