// Stand-in for the AMap SDK class RegeocodeRoad (the real SDK cannot be had here; see README).
package com.amap.api.services.geocoder;

public class RegeocodeRoad {
    private final String name;

    public RegeocodeRoad(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
