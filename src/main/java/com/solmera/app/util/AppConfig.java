/*
 * Keeps the application context statically, so no Activity is retained.
 */
package com.solmera.app.util;

import android.content.Context;

/**
 * weex应用的配置：启动时记下应用的Context
 */
public class AppConfig {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
