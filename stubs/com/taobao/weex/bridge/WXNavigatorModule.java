// Stand-in for the Weex SDK's "navigator" module: JS opens and closes pages through the app's
// IActivityNavBarSetter, and hears whether it did.
package com.taobao.weex.bridge;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.common.WXModule;

public class WXNavigatorModule extends WXModule {
    public static final String MSG_SUCCESS = "WX_SUCCESS";
    public static final String MSG_FAILED = "WX_FAILED";

    @JSMethod(uiThread = true)
    public void push(String param, JSCallback callback) {
        IActivityNavBarSetter setter = WXSDKEngine.getActivityNavBarSetter();
        // With no setter or a refused push this stub answers WX_FAILED, whereas the Weex SDK opens
        // the URL through an intent.
        answer(callback, setter != null && setter.push(param));
    }

    @JSMethod(uiThread = true)
    public void pop(String param, JSCallback callback) {
        IActivityNavBarSetter setter = WXSDKEngine.getActivityNavBarSetter();
        // Here a refused pop fails, whereas the Weex SDK finishes the hosting Activity.
        answer(callback, setter != null && setter.pop(param));
    }

    private static void answer(JSCallback callback, boolean done) {
        if (callback != null) {
            callback.invoke(done ? MSG_SUCCESS : MSG_FAILED);
        }
    }
}
