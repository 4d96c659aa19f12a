/*
 * Dialog that consumes the back key so it cannot be closed with it; every other key returns false
 * without reaching the superclass handler.
 */
package quarador.phone.com.bjjt_jyb.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

public class AlertDialogRecord2 extends Dialog {

    public AlertDialogRecord2(Context context) {
        super(context);
    }

    public AlertDialogRecord2(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽了返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

}
