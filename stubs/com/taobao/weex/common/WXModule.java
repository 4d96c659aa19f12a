// Stand-in for the Weex SDK's com.taobao.weex.common.WXModule: the base of a native module. The
// bridge makes one object per module name and WXSDKInstance, and binds it to that instance.
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
