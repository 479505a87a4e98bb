// Stand-in for the AMap SDK class BitmapDescriptor (the real SDK cannot be had here; see README).
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
