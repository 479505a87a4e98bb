// Stand-in for the AMap SDK class AMapLocationListener (the real SDK cannot be had here: PROJECT.md §2).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
