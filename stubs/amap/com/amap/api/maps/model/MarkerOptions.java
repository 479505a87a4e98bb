// Stand-in for the AMap SDK class MarkerOptions (the real SDK cannot be had here; see README).
package com.amap.api.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    // 锚点与平贴只影响绘制，这里不绘制
    public MarkerOptions anchor(float u, float v) {
        // The u and v values are dropped here, unlike the SDK's MarkerOptions, which keeps the
        // anchor for its getters.
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
