/*
 * Singleton that installs the framework's uncaught-exception handler, giving it the application
 * context and the app root directory name from resources.
 */
package quarador.phone.com.bjjt_jyb.util;

import android.content.Context;

import com.quarador.android.errorlog.UncaughtException;

import quarador.phone.com.bjjt_jyb.R;

/**
 * 崩溃处理: 没有被捕获的异常由框架的UncaughtException写入应用目录下的crash日志,
 * 再交给原来的处理者
 */
public class CrashUtils {

    private static CrashUtils instance;

    /**
     * Synchronized lazy creation, so two threads get the same instance.
     */
    public static synchronized CrashUtils getInstance() {
        if (instance == null) {
            instance = new CrashUtils();
        }
        return instance;
    }

    public void init(Context context) {
        // Takes the application context, so the handler does not keep the caller's activity.
        UncaughtException.getInstance().init(context.getApplicationContext(), context.getString(R.string.appRootDir), null);
    }
}
