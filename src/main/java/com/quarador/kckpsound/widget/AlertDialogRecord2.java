/*
 * Plain Dialog that cannot be closed with the back key; the one-argument constructor also drops
 * the title bar, which must be requested before any content view is set.
 */
package com.quarador.kckpsound.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Window;

public class AlertDialogRecord2 extends Dialog {

    public AlertDialogRecord2(Context context, int theme) {
        super(context, theme);
    }

    public AlertDialogRecord2(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //窗口无标题
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the dialog stays open.
            return true;
        }
        return false;
    }


}
