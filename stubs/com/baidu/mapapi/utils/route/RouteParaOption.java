package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

/**
 * Stands in for the Baidu map SDK's RouteParaOption (not served by any registry): start and end
 * of a route to open in the Baidu map app, each a point and a name.
 */
public class RouteParaOption {

    LatLng startPoint;
    String startName;
    LatLng endPoint;
    String endName;

    public RouteParaOption startPoint(LatLng point) {
        startPoint = point;
        return this;
    }

    public RouteParaOption startName(String name) {
        startName = name;
        return this;
    }

    public RouteParaOption endPoint(LatLng point) {
        endPoint = point;
        return this;
    }

    public RouteParaOption endName(String name) {
        endName = name;
        return this;
    }
}
