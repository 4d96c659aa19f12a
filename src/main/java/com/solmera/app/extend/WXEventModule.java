/*
 * Lets weex scripts open another page in a new container activity.
 */
package com.solmera.app.extend;

import android.text.TextUtils;

import com.solmera.app.QuaradorWeexActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

/**
 * weex的event模块：openURL在新的容器里打开url的页面
 */
public class WXEventModule extends WXModule {

    /**
     * Runs on the UI thread so the activity start happens there; a null or empty URL does nothing.
     */
    @JSMethod(uiThread = true)
    public void openURL(String url) {
        if (!TextUtils.isEmpty(url)) {
            QuaradorWeexActivity.startPage(mWXSDKInstance.getContext(), url, null);
        }
    }
}
