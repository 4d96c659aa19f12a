package com.solmera.app;

/**
 * 描    述    打开其他weex后,回调数据回来调用
 */

public interface OnWeexCallBackListener {
    /**
     * Signals only that data came back; it passes no values itself.
     */
    void onCallBack();
}
