/*
 * Exposes sound recording and playback to Weex JavaScript through three bridge methods that share
 * one lazily created RecordViewManager held in a field. Recording first asks the host activity for
 * storage and microphone permissions and starts only once they are granted; its callback then
 * receives the saved file path. Playback start and stop each register a fresh listener on the
 * shared manager before acting, so a later call replaces the callback of an earlier one. Each
 * failure is caught and printed, and the JavaScript callback is left uncalled.
 */
package com.quarador.kckpsound;

import android.Manifest;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.OnWeexRequestPremessionResultListener;

public class KckpSoundModule extends WXModule {

    /**
     * Shared by all three methods so that playback, stopping and recording act on the same player
     * and recorder state; created on first use.
     */
    private RecordViewManager recordManager;


    @JSMethod(uiThread = false)
    public void startSoundRecord(final JSCallback jsCallback) {
        try {
            // If the host context is not a QuaradorWeexActivity, the cast fails inside the try,
            // and jsCallback is never invoked.
            QuaradorWeexActivity context = (QuaradorWeexActivity) mWXSDKInstance.getContext();
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
            // The listener runs only when permission is granted, so the manager setup and the
            // recording start happen there and not before.
            context.requestPermission(permissions, "拒绝权限会影响您对app的使用", new OnWeexRequestPremessionResultListener() {
                @Override
                public void onAllowPremession() {
                    if (recordManager == null) {
                        recordManager = new RecordViewManager(mWXSDKInstance.getContext());
                    }
                    recordManager.setOnRecordFinishListener(new RecordViewManager.onRecordFinishListener() {
                        @Override
                        public void recordFinish(int recordTime, String recordPath) {//recordTime 返回录音时间 单位秒

                            jsCallback.invoke(recordPath);
                        }
                    });
                    // Seconds; with the manager's one-second timer, recording ends automatically
                    // on the first tick after the count exceeds 300.
                    recordManager.setAllowRecordTime(300);//设置允许录音的时间，单位秒，默认是10s
                    recordManager.startRecording();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @JSMethod(uiThread = true)
    public void startSoundPlay(String recordPath, final JSCallback jsCallback) {
        try {

            QuaradorWeexActivity context = (QuaradorWeexActivity) mWXSDKInstance.getContext();
            if (recordManager == null) {
                recordManager = new RecordViewManager(context);
            }
            recordManager.setOnPlayStartListener(new RecordViewManager.onPlayStartListener() {
                @Override
                public void playStart() {
                    jsCallback.invoke(true);
                }
            });
            // If the manager is already playing, this call stops playback instead, so the start
            // listener is not fired and jsCallback is not invoked.
            recordManager.playRecord(recordPath);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @JSMethod(uiThread = true)
    public void stopSoundPlay(final JSCallback jsCallback) {
        try {
            QuaradorWeexActivity context = (QuaradorWeexActivity) mWXSDKInstance.getContext();
            if (recordManager == null) {
                recordManager = new RecordViewManager(context);
            }
            recordManager.setOnPlayFinishListener(new RecordViewManager.onPlayFinishListener() {
                @Override
                public void playFinish() {
                    jsCallback.invoke(true);
                }
            });
            // playFinish, and so jsCallback, fires only when the manager was playing; otherwise
            // this callback is not invoked.
            recordManager.stopMPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
