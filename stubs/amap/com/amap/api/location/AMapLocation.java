// Stand-in for the AMap SDK class AMapLocation (the real SDK cannot be had here; see README).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}
