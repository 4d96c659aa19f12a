/*
 * Thin static wrappers that open the SharedPreferences file named by spName with the given mode on
 * each call, then read a value with a default or write one.
 */
package com.quarador.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access where the caller names the file and its mode.
 */
public class PreferenceUtils {

    private static SharedPreferences sp(String spName, int mode, Context context) {
        // Nothing is cached here; getSharedPreferences returns the same instance for a given name
        // within the process.
        return context.getSharedPreferences(spName, mode);
    }

    public static String getPrefString(String spName, int mode, Context context, String key, String defValue) {
        return sp(spName, mode, context).getString(key, defValue);
    }

    public static void setPrefString(String spName, int mode, Context context, String key, String value) {
        // commit writes to disk on the calling thread before returning; its success flag is
        // dropped, so a failed write goes unnoticed.
        sp(spName, mode, context).edit().putString(key, value).commit();
    }

    public static int getPrefInt(String spName, int mode, Context context, String key, int defValue) {
        return sp(spName, mode, context).getInt(key, defValue);
    }

    public static void setPrefInt(String spName, int mode, Context context, String key, int value) {
        sp(spName, mode, context).edit().putInt(key, value).commit();
    }

    public static boolean getPrefBoolean(String spName, int mode, Context context, String key, boolean defValue) {
        return sp(spName, mode, context).getBoolean(key, defValue);
    }

    public static void setPrefBoolean(String spName, int mode, Context context, String key, boolean value) {
        sp(spName, mode, context).edit().putBoolean(key, value).commit();
    }
}
