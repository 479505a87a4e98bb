// Stand-in for the AMap SDK class RegeocodeQuery (the real SDK cannot be had here; see README).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;

    // radius 与 type 对系统 Geocoder 无意义
    public RegeocodeQuery(LatLonPoint point, float radius, String type) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
