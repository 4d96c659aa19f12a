package com.baidu.mapapi.utils.poi;

import android.content.Context;
import android.net.Uri;

import com.baidu.mapapi.utils.OpenClientUtil;

/**
 * Stands in for the Baidu map SDK's BaiduMapPoiSearch (not served by any registry): opens a
 * nearby search in the Baidu map app by its baidumap://map/place/search URI. Without the app it
 * throws ActivityNotFoundException (see OpenClientUtil).
 */
public class BaiduMapPoiSearch {

    public static boolean openBaiduMapPoiNearbySearch(PoiParaOption option, Context context) {
        Uri.Builder uri = Uri.parse("baidumap://map/place/search").buildUpon()
                .appendQueryParameter("query", option.key == null ? "" : option.key);
        if (option.center != null) {
            uri.appendQueryParameter("location", option.center.latitude + "," + option.center.longitude);
        }
        uri.appendQueryParameter("radius", String.valueOf(option.radius))
                .appendQueryParameter("coord_type", "bd09ll")
                .appendQueryParameter("src", context.getPackageName());
        OpenClientUtil.openBaiduMap(context, uri.build());
        return true;
    }
}
