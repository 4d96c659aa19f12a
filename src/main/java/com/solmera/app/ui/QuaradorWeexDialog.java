/*
 * Shows a modal spinner while a request runs.
 */
package com.solmera.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 等待层：请求进行中时盖在页面上的转圈
 */
public class QuaradorWeexDialog extends Dialog {

    public QuaradorWeexDialog(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
        // A tap outside does not dismiss it, but Back still can.
        setCanceledOnTouchOutside(false);
    }
}
