package com.baidu.mapapi.utils.route;

import android.content.Context;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.OpenClientUtil;

/**
 * Stands in for the Baidu map SDK's BaiduMapRoutePlan (not served by any registry): opens a
 * driving route in the Baidu map app by its baidumap://map/direction URI. Without the app it
 * throws ActivityNotFoundException (see OpenClientUtil).
 */
public class BaiduMapRoutePlan {

    public static boolean openBaiduMapDrivingRoute(RouteParaOption option, Context context) {
        Uri uri = Uri.parse("baidumap://map/direction").buildUpon()
                .appendQueryParameter("origin", place(option.startPoint, option.startName))
                .appendQueryParameter("destination", place(option.endPoint, option.endName))
                .appendQueryParameter("mode", "driving")
                .appendQueryParameter("coord_type", "bd09ll")
                .appendQueryParameter("src", context.getPackageName())
                .build();
        OpenClientUtil.openBaiduMap(context, uri);
        return true;
    }

    private static String place(LatLng point, String name) {
        String latlng = point == null ? null : "latlng:" + point.latitude + "," + point.longitude;
        String label = name == null ? null : "name:" + name;
        if (latlng == null) {
            return label == null ? "" : label;
        }
        return label == null ? latlng : latlng + "|" + label;
    }
}
