/*
 * Writes a message to the Android log at info level under one fixed tag shared by the whole app.
 */
package quarador.phone.com.bjjt_jyb.Utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

    private static final String TAG = "bjjt_jyb";

    public static void sf(String msg) {
        Log.i(TAG, msg);
    }
}
