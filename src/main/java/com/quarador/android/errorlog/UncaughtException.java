/*
 * Installs itself as the process-wide default handler for uncaught exceptions; init must run
 * first, because until then the runtime does not call this instance and no log folder or listener
 * is known. On a crash, uncaughtException turns the stack trace into text, saveCrashLog writes it
 * to a timestamped file under the crash folder, the listener gets the same text, and the handler
 * found at init time gets the original throwable.
 */
package com.quarador.android.errorlog;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's handler for exceptions nobody caught: it writes the stack trace to a file under the
 * app's root folder, tells the listener, then hands the crash on to the handler it replaced.
 */
public class UncaughtException implements Thread.UncaughtExceptionHandler {

    /**
     * One shared instance, made lazily under the class lock by getInstance.
     */
    private static UncaughtException instance = null;

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    private String appRootDir;
    private OnExceptionEvent onExceptionEvent;

    public static synchronized UncaughtException getInstance() {
        if (instance == null) {
            instance = new UncaughtException();
        }
        return instance;
    }

    /**
     * @param appRootDir the app's root folder: an absolute path, or a folder name under the
     *                   external storage directory
     */
    public void init(Context context, String appRootDir, OnExceptionEvent onExceptionEvent) {
        this.context = context;
        this.appRootDir = appRootDir;
        this.onExceptionEvent = onExceptionEvent;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping a second install keeps defaultHandler from pointing at this object, which would
        // make uncaughtException call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        String msg = trace.toString();
        // The log is written before the previous handler runs, since that handler may end the
        // process.
        saveCrashLog(msg);
        if (onExceptionEvent != null) {
            onExceptionEvent.onExecption(msg);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashLog(String msg) {
        if (appRootDir == null) {
            return;
        }
        File root = new File(appRootDir);
        // A relative name such as "myapp" resolves under external storage, giving a myapp/crash
        // folder there.
        if (!root.isAbsolute()) {
            root = new File(Environment.getExternalStorageDirectory(), appRootDir);
        }
        File dir = new File(root, "crash");
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        // Names are to the second, so two crashes in the same second write the same file and the
        // later one replaces it.
        File file = new File(dir, "crash-" + time + ".log");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(msg.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface OnExceptionEvent {
        void onExecption(String msg);
    }
}
