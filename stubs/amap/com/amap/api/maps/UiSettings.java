// Stand-in for the AMap SDK class UiSettings (the real SDK cannot be had here: PROJECT.md §2).
package com.amap.api.maps;

public class UiSettings {
    private boolean compassEnabled;

    // 缩放按钮与旋转手势只影响绘制，这里不绘制
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }
}
