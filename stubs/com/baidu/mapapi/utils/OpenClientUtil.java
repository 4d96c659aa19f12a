package com.baidu.mapapi.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stands in for the Baidu map SDK's OpenClientUtil (not served by any registry). The map utils
 * here open the Baidu map app (package com.baidu.BaiduMap) by an intent on its baidumap:// URI;
 * when no installed app answers, they throw ActivityNotFoundException, which the callers catch.
 * getLatestBaiduMapApp opens the app's page in the app store, when there is one.
 */
public class OpenClientUtil {

    public static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

    public static void getLatestBaiduMapApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BAIDU_MAP_PACKAGE));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            start(context, intent);
        }
    }

    /** Opens the Baidu map app on the URI; no app to open it gives ActivityNotFoundException. */
    public static void openBaiduMap(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(BAIDU_MAP_PACKAGE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new ActivityNotFoundException("no Baidu map app to open " + uri);
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
