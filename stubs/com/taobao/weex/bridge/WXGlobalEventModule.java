// Stand-in for the Weex SDK's "globalEvent" module: a page's JS listens here for the global
// events that native code fires on its WXSDKInstance.
package com.taobao.weex.bridge;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class WXGlobalEventModule extends WXModule {

    @JSMethod(uiThread = true)
    public void addEventListener(String eventName, JSCallback callback) {
        if (eventName != null && callback != null) {
            mWXSDKInstance.addEventListener(eventName, callback);
        }
    }

    @JSMethod(uiThread = true)
    public void removeEventListener(String eventName) {
        mWXSDKInstance.removeEventListener(eventName);
    }
}
