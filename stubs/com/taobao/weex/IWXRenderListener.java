// Stand-in for the Weex SDK's com.taobao.weex.IWXRenderListener: what a page's host hears while
// the engine renders a bundle.
package com.taobao.weex;

import android.view.View;

public interface IWXRenderListener {
    void onViewCreated(WXSDKInstance instance, View view);

    void onException(WXSDKInstance instance, String errCode, String msg);
}
