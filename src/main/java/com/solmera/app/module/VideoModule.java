package com.solmera.app.module;

import android.content.Intent;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class VideoModule extends WXModule {
    @JSMethod(uiThread = true)
    public void playeVideo(String videoUrl, String title) {
        if (videoUrl != null && !videoUrl.isEmpty()) {
            Intent intent = new Intent();
            intent.setAction("com.quarador.weex.stander.videoActivity");
            intent.putExtra("videoUrlKey", videoUrl);
            intent.putExtra("videoTitleKey", title);
            mWXSDKInstance.getContext().startActivity(intent);
        }
    }
}
