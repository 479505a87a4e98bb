// Stand-in for the AMap SDK class AMapLocationListener (the real SDK cannot be had here; see README).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
