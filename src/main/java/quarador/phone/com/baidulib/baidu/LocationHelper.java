/*
 * Wraps the Baidu LocationClient for a single location fix and hands the result to a
 * LocationListener. The constructor configures a one-shot, high-accuracy request with addresses in
 * bd09ll coordinates and registers itself as the client's listener. start launches the request
 * only when the GPS provider is enabled; onReceiveLocation sorts the result code into success or
 * failure, calls the listener and stops the client. destroy unregisters and releases the client,
 * after which start does nothing.
 */
package quarador.phone.com.baidulib.baidu;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 地理位置服务帮助类
 */

public class LocationHelper implements BDLocationListener {
    private LocationClient locationClient;
    private LocationClientOption mOption;
    private Context mContext;
    private LocationListener mListener;

    /**
     * <p>使用地理位置信息获取接口.
     * <p>在使用完毕后必须在合适的生命周期调用destroy方法将其释放.
     */
    public LocationHelper(Context context, LocationListener listener) {
        // With a null context no client is built, so start, stop and destroy all return without
        // effect.
        if (context != null) {
            this.mListener = listener;
            this.mContext = context;
            initLocationClientOption();
            //初始化定位基础服务
            locationClient = new LocationClient(context.getApplicationContext(), mOption);
            //注册位置信息监听
            locationClient.registerLocationListener(this);
        }
    }

    private void initLocationClientOption() {
        mOption = new LocationClientOption();

        //设置定位模式为高精度
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //设置返回的定位结果坐标系
        mOption.setCoorType("bd09ll");

        //设置发起定位请求的间隔，设置为0代表单次定位，即仅定位一次
        mOption.setScanSpan(0);

        //设置使用gps
        mOption.setOpenGps(true);

        //设置需要地址信息，不需要地理位置描述
        mOption.setIsNeedAddress(true);
        mOption.setIsNeedLocationDescribe(false);
    }

    /**
     * 开始定位,定位一次,如需后续定位需要再次调用,定位结果信息在onReceiveLocation回调方法中
     */
    public void start() {
        // A helper made without a context has no client and nothing to start.
        if (locationClient == null) {
            return;
        }
        // With GPS disabled the client is not started, so neither locationSuccess nor locationFail
        // is called.
        boolean isOpen = checkGPS();
        if (!isOpen) {
            showGpsDialog();
            return;
        }
        if (locationClient != null) {
            locationClient.start();
        }
    }

    private void showGpsDialog() {

    }

    /**
     * isStarted guards against stopping a client that has not started or has already stopped.
     */
    public void stop() {
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    /**
     * 销毁实例,注销位置信息监听并停止定位
     */
    public void destroy() {
        // Nulling the client makes later start and stop calls no-ops; a fresh helper is needed to
        // locate again.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
            locationClient = null;
        }
    }

    /**
     * 检测GPS是否开启
     *
     * @return true 表示开启
     */
    private boolean checkGPS() {
        // 管理位置服务的系统服务
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        //GPS定位提供者
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Only GPS, network and offline results count as success; every other code, listed or not,
        // leaves success false and goes to locationFail.
        boolean success = false;
        //百度定位以下状态码为成功
        if (location.getLocType() == BDLocation.TypeGpsLocation) {
            //GPS 定位成功
            success = true;
        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
            //网络定位成功
            success = true;
        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
            //离线定位成功，离线定位结果也是有效的
            success = true;
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            //服务端网络定位失败
            success = false;
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            //网络不通导致定位失败
            success = false;
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            //无法获取有效定位依据导致定位失败
            success = false;
        }
        // The client is stopped only when a listener is present; without one the result is dropped
        // and the client is left running.
        if (mListener != null) {
            if (success) {
                Log.i("百度定位成功", "纬度：" + location.getLatitude() + "  经度：" + location.getLongitude() + "  时间:" + location.getTime());
                mListener.locationSuccess(location);
            } else {
                mListener.locationFail();
            }
            stop();
        }
    }

    public interface LocationListener {
        void locationSuccess(BDLocation location);

        void locationFail();
    }
}
