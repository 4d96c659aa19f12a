package com.quarador.android.widget;

/**
 * The answer to {@link com.quarador.android.IBaseListener#requestPermission}.
 */
public interface OnRequestPremessionResultListener {

    void onAllowPremession();

    void onDissAllowPremession();
}
