package com.baidu.mapapi.model;

/**
 * Stands in for the Baidu map SDK's LatLng (the SDK is not served by any registry): a point, in
 * the coordinates the caller uses (bd09ll here).
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
