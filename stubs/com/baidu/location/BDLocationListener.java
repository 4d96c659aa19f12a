package com.baidu.location;

/**
 * Stands in for the Baidu location SDK's listener (not served by any registry): receives each fix
 * a LocationClient delivers.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
