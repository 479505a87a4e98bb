// Stand-in for the AMap SDK class BitmapDescriptorFactory (the real SDK cannot be had here: PROJECT.md §2).
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
