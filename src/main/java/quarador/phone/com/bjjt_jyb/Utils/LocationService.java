package quarador.phone.com.bjjt_jyb.Utils;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;

import java.util.Timer;
import java.util.TimerTask;

public class LocationService extends Service implements LocationHelper.LocationCallBack {
    LocationHelper helper;
    public static String LOCATION = "LOCATION";
    private String methodName;
    private String uid;
    private String token;
    private String baseurl;
    Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        helper = LocationHelper.getInstance(getApplication());
        helper.setLocationCallBack(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent must carry a Bundle under LOCATION; without it getString is called on null.
        Bundle bundleExtra = intent.getBundleExtra(LOCATION);
        methodName = bundleExtra.getString("method", "");
        uid = bundleExtra.getString("userflag", "");
        token = bundleExtra.getString("token", "");
        baseurl = bundleExtra.getString("baseurl", "");
        // All four values are required. If any is empty, no timer starts and the service stays
        // alive but idle.
        if (TextUtils.isEmpty(methodName) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(token) || TextUtils.isEmpty(baseurl)) {
            //do nothing
        } else {
            // A later start replaces the timer of an earlier one.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    helper.start();
                }
            }, 0, 5 * 60 * 1000);
        }


        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so the extras are read again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            helper.destroy();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void LocationcallBack(String Latitude, String Longitude) {
        // "4.9E-324" is how Java prints Double.MIN_VALUE. A coordinate with exactly that text is
        // skipped and nothing is uploaded.
        if (Latitude.equals("4.9E-324") || Longitude.equals("4.9E-324")) {

        } else {
            loadData(Latitude, Longitude);
        }

    }

    public void loadData(String Latitude, String Longitude) {
        EntityBean eb = new EntityBean();
        eb.put("maplon", Longitude);
        eb.put("maplat", Latitude);
        eb.put("userflag", uid);
        eb.put("token", token);
        // The request key is empty and the result is only logged; errors are ignored.
        LoadDataManager4.getInstance(this).callService("", baseurl, methodName, eb, new LoadDataManagerFather.OnRequestCompleteListener() {
            @Override
            public void onSuccess(String key, String service, Object result) {
                Log.i("result:", result.toString());
            }

            @Override
            public void onError(String key, String service, LoadDataManagerFather.ResultType resultType) {

            }

            @Override
            public void onFinished(String key, String service) {

            }
        });
    }
}
