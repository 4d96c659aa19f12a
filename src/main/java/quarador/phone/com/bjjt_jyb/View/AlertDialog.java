/*
 * Subclass of HeNanDialog whose builder() returns the AlertDialog type, so a call chain can start
 * on it.
 */
package quarador.phone.com.bjjt_jyb.View;

import android.content.Context;

/**
 * UiUtil的提示框, 与HeNanDialog外观和用法相同
 */
public class AlertDialog extends HeNanDialog {

    public AlertDialog(Context context) {
        super(context);
    }

    @Override
    public AlertDialog builder() {
        super.builder();
        return this;
    }
}
