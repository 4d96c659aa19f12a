/*
 * Wraps a single Baidu LocationClient in a process-wide singleton. start() asks for a fix.
 * onReceiveLocation stops the client before passing latitude and longitude to the current
 * callback, so each start() produces one report. destroy() unregisters, stops and clears the
 * singleton, so a later getInstance builds a new client.
 */
package quarador.phone.com.bjjt_jyb.Utils;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 后台定位: 每次start()定位一次, 结果以字符串形式的纬度、经度交给LocationCallBack。
 * 定位失败时两者都是"4.9E-324"(Double.MIN_VALUE)。
 */
public class LocationHelper implements BDLocationListener {

    /**
     * Stays alive until destroy() clears it.
     */
    private static LocationHelper instance;
    private LocationClient locationClient;
    private LocationCallBack locationCallBack;

    public static synchronized LocationHelper getInstance(Application application) {
        if (instance == null) {
            instance = new LocationHelper(application);
        }
        return instance;
    }

    private LocationHelper(Application application) {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Results use Baidu's bd09ll coordinates, which differ from raw GPS values.
        option.setCoorType("bd09ll");
        // A span of 0, together with the stop in onReceiveLocation, keeps each start() to a single
        // request.
        option.setScanSpan(0);
        option.setOpenGps(true);
        option.setIsNeedAddress(false);
        locationClient = new LocationClient(application, option);
        locationClient.registerLocationListener(this);
    }

    public void setLocationCallBack(LocationCallBack locationCallBack) {
        this.locationCallBack = locationCallBack;
    }

    public void start() {
        // After destroy() the client is null, so start() does nothing on this object; call
        // getInstance again.
        if (locationClient != null) {
            locationClient.start();
        }
    }

    /**
     * 停止定位并释放, 之后getInstance会重新创建
     */
    public void destroy() {
        // Locks the class, the same lock getInstance uses, so teardown cannot interleave with
        // creating a new instance.
        synchronized (LocationHelper.class) {
            if (locationClient != null) {
                locationClient.unRegisterLocationListener(this);
                locationClient.stop();
                locationClient = null;
            }
            locationCallBack = null;
            // Only the current helper clears the field, so destroying an old object leaves a newer
            // instance in place.
            if (instance == this) {
                instance = null;
            }
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Stopping first lets the next start() begin a fresh request.
        if (locationClient != null) {
            locationClient.stop();
        }
        if (locationCallBack != null && location != null) {
            // Latitude comes first and longitude second, both as String.valueOf text.
            locationCallBack.LocationcallBack(String.valueOf(location.getLatitude()),
                    String.valueOf(location.getLongitude()));
        }
    }

    public interface LocationCallBack {
        void LocationcallBack(String latitude, String longitude);
    }
}
