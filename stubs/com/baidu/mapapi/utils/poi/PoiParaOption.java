package com.baidu.mapapi.utils.poi;

import com.baidu.mapapi.model.LatLng;

/**
 * Stands in for the Baidu map SDK's PoiParaOption (not served by any registry): what to search
 * for in the Baidu map app, around which point, within which radius in metres.
 */
public class PoiParaOption {

    String key;
    LatLng center;
    int radius;

    public PoiParaOption key(String key) {
        this.key = key;
        return this;
    }

    public PoiParaOption center(LatLng center) {
        this.center = center;
        return this;
    }

    public PoiParaOption radius(int radius) {
        this.radius = radius;
        return this;
    }
}
