/*
 * Opens the Baidu Maps app for a driving route or a nearby POI search, and checks whether device
 * location is switched on. Each launch method builds a parameter object from coordinates and
 * passes it to the Baidu SDK launcher. Any exception from that launch goes to showBaiduDialog,
 * which offers to install the latest app. isLocationEnabled stands apart: it reads system settings
 * and picks the setting by API level.
 */
package quarador.phone.com.baidulib.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.poi.BaiduMapPoiSearch;
import com.baidu.mapapi.utils.poi.PoiParaOption;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;

/**
 * 百度地图工具类
 */

public class MapUtils
{
    /**
     * 启动百度地图，驾车导航
     *
     * @param mlat    当前位置
     * @param mlon    当前位置
     * @param orglat  目的地位置
     * @param orglon  目的地位置
     * @param orgName 目的地名称
     * @param context 上下文
     */
    public static void startRoutePlanDriving(double mlat, double mlon, double orglat, double orglon, String orgName, String orgAddress, Context context)
    {
        // 构建起点
        LatLng ptStart = new LatLng(mlat, mlon);

        // A route is planned only when both destination coordinates are positive. A zero or
        // negative value in either one (for example orglat 0 when no destination is known) skips
        // route planning and searches by name instead.
        if (orglat > 0 && orglon > 0)
        {
            // 构建终点
            LatLng ptEnd = new LatLng(orglat, orglon);
            // 构建 route搜索参数
            RouteParaOption para = new RouteParaOption()
                    .startPoint(ptStart)
                    .startName("我的位置")
                    .endPoint(ptEnd)
                    .endName(orgName);

            try
            {
                BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, context);
            } catch (Exception e)
            {
                // A failed launch is treated as the map app being missing or too old, so the user
                // is asked to install it.
                e.printStackTrace();
                showBaiduDialog(context);
            }
        } else //如果没有目标位置，就进行poi查询
        {
            // The destination name becomes the search keyword, centred on the starting point, with
            // a fixed radius of 2000000000 passed as is.
            PoiParaOption para = new PoiParaOption()
                    .key(orgName)
                    .center(ptStart)
                    .radius(2000000000);

            try
            {
                BaiduMapPoiSearch.openBaiduMapPoiNearbySearch(para, context);
            } catch (Exception e)
            {
                e.printStackTrace();
                showBaiduDialog(context);
            }
        }
    }

    /**
     * 启动poi搜索
     *
     * @param mLat
     * @param mLon
     * @param searchKey
     * @param distance
     * @param context
     */
    public static void startPoiNearbySearch(Double mLat, Double mLon, String searchKey, int distance, Context context)
    {
        // mLat and mLon are boxed Doubles that are unboxed here. A null in either one throws
        // NullPointerException before the try block is reached.
        LatLng ptCenter = new LatLng(mLat, mLon);
        // distance is passed through as the search radius with no range check.
        PoiParaOption para = new PoiParaOption()
                .key(searchKey)
                .center(ptCenter)
                .radius(distance);

        try
        {
            BaiduMapPoiSearch.openBaiduMapPoiNearbySearch(para, context);
        } catch (Exception e)
        {
            e.printStackTrace();
            showBaiduDialog(context);
        }
    }

    /**
     * 因手机未安装app或app版本过低 弹出提示框 带确认取消
     *
     * @param context
     */
    public static void showBaiduDialog(final Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");

        builder.setTitle("提示");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // The dialog is dismissed first, then the SDK helper takes the user to get the
                // latest Baidu Maps app.
                OpenClientUtil.getLatestBaiduMapApp(context);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Reports whether any location source is on. It reads LOCATION_MODE on KitKat and later, and
     * the allowed-providers string on earlier releases.
     */
    public static boolean isLocationEnabled(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Defaulting to OFF means a missing setting returns false instead of throwing.
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try
            {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e)
            {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else
            {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // On older releases the setting lists the enabled providers, so any non-empty value
            // such as "gps" means on, and null or "" means off.
            return !TextUtils.isEmpty(locationProviders);

        }
    }
}
