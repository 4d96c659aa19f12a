/*
 * Exposes location and map features to Weex JavaScript as module methods run on the UI thread.
 * getLocationInfo asks the hosting QuaradorWeexActivity for location permissions, then uses
 * LocationHelper for one fix and sends the fields back through the JS callback.
 * startPoiNearbySearch forwards a nearby search to MapUtils after checking and parsing its string
 * arguments, and startNavigation hands coordinates or a destination name to MapNavUtils. Every
 * string check goes through the same blank test, isEmpty.
 */
package quarador.phone.com.baidulib.baidu;

import android.Manifest;
import android.app.Activity;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.OnWeexRequestPremessionResultListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 定位、百度地图、导航
 */
public class MapModule extends WXModule {
    @JSMethod(uiThread = true)
    public void getLocationInfo(final JSCallback jsCallback) {
        // Shared by both outcomes, so on failure the callback receives this map still empty.
        final Map<String, String> locationInfo = new HashMap<>();
        // Any exception here, including a context that is not a QuaradorWeexActivity, is only
        // printed, and the callback is never invoked.
        try {
            QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
            // 请求定位权限
            String[] needquestPermission = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            String warm = "拒绝定位权限会影响您对app的使用";
            activity.requestPermission(needquestPermission, warm, new OnWeexRequestPremessionResultListener() {
                @Override
                public void onAllowPremession() {
                    // A new helper is built and started on each permission grant; it does not
                    // start if GPS is off, and then the callback is not invoked.
                    LocationHelper mLocationHelper = new LocationHelper(mWXSDKInstance.getContext(), new LocationHelper.LocationListener() {
                        @Override
                        public void locationSuccess(BDLocation location) {
                            // Coordinates are sent as strings, e.g. "lat" of "30.5"; province,
                            // city and address come straight from the Baidu result.
                            locationInfo.put("lat", String.valueOf(location.getLatitude()));
                            locationInfo.put("lon", String.valueOf(location.getLongitude()));
                            locationInfo.put("province", location.getProvince());
                            locationInfo.put("city", location.getCity());
                            locationInfo.put("address", location.getAddrStr());
                            jsCallback.invoke(locationInfo);
                        }

                        @Override
                        public void locationFail() {
                            Toast.makeText(mWXSDKInstance.getContext(), "定位失败", Toast.LENGTH_LONG).show();
                            jsCallback.invoke(locationInfo);
                        }
                    });
                    mLocationHelper.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void startPoiNearbySearch(String key, String lat, String lon, String distance, JSCallback jsCallback) {
        try {
            // A blank argument skips the search silently; a non-numeric lat, lon or distance
            // throws during parsing and is only printed.
            if (!isEmpty(key) && !isEmpty(lat) && !isEmpty(lon) && !isEmpty(distance)) {
                MapUtils.startPoiNearbySearch(Double.parseDouble(lat), Double.parseDouble(lon), key, Integer.parseInt(distance), mWXSDKInstance.getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void startNavigation(String latitude,String longitude,String terminal) {
        MapNavUtils mapNav = new MapNavUtils((Activity) mWXSDKInstance.getContext());
        // A blank latitude, or a blank longitude with a destination name, sends 0,0, which
        // MapNavUtils takes as "navigate by name"; a present latitude with blank longitude and
        // name reaches the toast.
        if (isEmpty(latitude) || (isEmpty(longitude) && !isEmpty(terminal))) {
            mapNav.start(0, 0, terminal);
        } else if (!isEmpty(latitude) && !isEmpty(longitude)) {
            // Parsing is not caught here, so a non-numeric coordinate throws NumberFormatException
            // out of this method.
            mapNav.start(Double.parseDouble(latitude), Double.parseDouble(longitude), terminal);
        } else {
            Toast.makeText(mWXSDKInstance.getContext(), "地理位置信息不全，无法为您导航", Toast.LENGTH_LONG).show();
        }
    }

    /** 判断是否为空 */
    private boolean isEmpty(CharSequence cs) {
        // Treats null, "" and text made only of spaces, tabs, CR or LF as empty: "  \t" is empty,
        // " a" is not.
        if (cs == null || "".equals(cs)) {
            return true;
        } else {
            for (int i = 0; i < cs.length(); i++) {
                char c = cs.charAt(i);
                if (c != ' ' && c != '\r' && c != '\n' && c != '\t') {
                    return false;
                }
            }
            return true;
        }
    }
}
