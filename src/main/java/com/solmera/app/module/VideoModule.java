/*
 * Starts a video-playing activity through an implicit intent, using the action, URL and title
 * extra keys defined in WeexVideoValue.
 */
package com.solmera.app.module;

import android.content.Intent;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import weex.WeexVideoValue;

public class VideoModule extends WXModule {
    @JSMethod(uiThread = true)
    public void playeVideo(String videoUrl, String title) {
        // A null or empty URL does nothing; the title may be null and is passed on as is.
        if (videoUrl != null && !videoUrl.isEmpty()) {
            Intent intent = new Intent();
            intent.setAction(WeexVideoValue.VIDEO_ACTION);
            intent.putExtra(WeexVideoValue.VIDEO_URL_KEY, videoUrl);
            intent.putExtra(WeexVideoValue.VIDEO_TITLE_KEY, title);
            mWXSDKInstance.getContext().startActivity(intent);
        }
    }
}
