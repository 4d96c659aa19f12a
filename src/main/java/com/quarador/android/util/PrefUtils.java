package com.quarador.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings (login info, counters, the Weex start values), all in one
 * SharedPreferences file, so a value written by one class is read by another.
 */
public class PrefUtils {

    private static final String SP_NAME = "PrefUtils";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static void removeStringData(Context context, String key) {
        sp(context).edit().remove(key).commit();
    }
}
