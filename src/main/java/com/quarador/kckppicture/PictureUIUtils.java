/*
 * Keeps one shared Toast: the first call creates it with a long duration, and later calls reuse it
 * with new text and a short duration.
 */
package com.quarador.kckppicture;

import android.content.Context;
import android.widget.Toast;

/**
 * UI
 */

public class PictureUIUtils {

    public static Toast mToast1 = null;

    public static void showToast(Context context, String content) {
        if (mToast1 == null) {
            mToast1 = Toast.makeText(context, content, Toast.LENGTH_LONG);
        } else {
            mToast1.setText(content);
            mToast1.setDuration(Toast.LENGTH_SHORT);
        }
        mToast1.show();
    }
}
