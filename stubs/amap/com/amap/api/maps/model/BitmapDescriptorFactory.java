// Stand-in for the AMap SDK class BitmapDescriptorFactory (the real SDK cannot be had here; see README).
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
