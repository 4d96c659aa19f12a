package com.baidu.mobstat;

import android.content.Context;

/**
 * Stands in for Baidu's usage statistics service (not served by any registry). It records
 * nothing: the app only starts it and asks it to trace pages.
 */
public class StatService {

    public static void start(Context context) {
    }

    public static void autoTrace(Context context, boolean autoTrace) {
    }
}
