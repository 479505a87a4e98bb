// Stand-in for the AMap SDK class UiSettings (the real SDK cannot be had here; see README).
package com.amap.api.maps;

public class UiSettings {
    // 缩放按钮、旋转手势与指南针只影响绘制，这里不绘制
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
