package com.fm1031.app.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 系统最后已知位置, 没有时为 0
 */
public class LocationUtil {

    private static final String TAG = LocationUtil.class.getSimpleName();

    public static double getLatitude(Context context) {
        Location location = getLastLocation(context);
        return location == null ? 0 : location.getLatitude();
    }

    public static double getLongitude(Context context) {
        Location location = getLastLocation(context);
        return location == null ? 0 : location.getLongitude();
    }

    private static Location getLastLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission");
        }
        return last;
    }
}
