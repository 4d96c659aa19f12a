package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the Baidu location SDK's client (not served by any registry; a device). Each
 * start() delivers one BDLocation on the main thread to the registered listeners, taken from
 * Android's LocationManager: the last known GPS fix (when the option opens GPS), else the last
 * known network fix. Coordinates are passed on as the device gives them. When the option asks for
 * an address, the client's own Android Geocoder supplies province, city, address line and, as the
 * city code, the postal code. No fix gives a TypeCriteriaException location. stop() drops a fix
 * not yet delivered.
 */
public class LocationClient {

    private final Context context;
    private final LocationClientOption option;
    private final Geocoder geocoder;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean started;

    public LocationClient(Context context, LocationClientOption option) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.option = option != null ? option : new LocationClientOption();
        this.geocoder = new Geocoder(this.context, Locale.CHINA);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = locate();
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        BDLocation location = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        int type = BDLocation.TypeCriteriaException;
        if (manager != null) {
            if (option.openGps) {
                fix = lastKnown(manager, LocationManager.GPS_PROVIDER);
                type = BDLocation.TypeGpsLocation;
            }
            if (fix == null) {
                fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
                type = BDLocation.TypeNetWorkLocation;
            }
        }
        if (fix == null) {
            return location;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime()));
        location.setFix(type, fix.getLatitude(), fix.getLongitude(), time);
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<android.location.Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    android.location.Address a = found.get(0);
                    String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                    location.setAddress(a.getPostalCode(), a.getAdminArea(), a.getLocality(), line);
                }
            } catch (IOException e) {
                // No address service: the fix stands without an address.
            }
        }
        return location;
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            // Without the location permission or the provider there is no fix from it.
            return null;
        }
    }
}
