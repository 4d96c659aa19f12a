package com.solmera.app;

import com.solmera.app.module.VideoModule;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

/** WXApplication plus the one module of its package that MyApplication registers: VideoModule. */
public class WeexTestApplication extends WXApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            WXSDKEngine.registerModule("VideoModule", VideoModule.class);
        } catch (WXException e) {
            throw new IllegalStateException(e);
        }
    }
}
