/*
 * Tracks a trip from network location fixes it requests itself: each fix adds to the total
 * distance, updates the current speed and bumps a fix count, and the first fix sets the start time
 * used for the average. Getters give metres and metres per second, and onSaveInstanceState and
 * onRestoreInstanceState carry every value across activity recreation under report_ keys.
 * firstLocation is only stored and returned here; only the setter and restore change it.
 */
package com.fm1031.app.activity.rout;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.util.Log;

/**
 * 行程记录：自己取定位（与导航页同为网络定位），记下最后位置、当前速度、平均速度(m/s)和定位次数
 */
public class LocationReportHelper2 implements LocationListener {
    private static final String TAG = "LocationReportHelper2";

    private Location lastLocation;
    private float currentSpeed;     // m/s
    private float distance;         // 米
    private long startTime;         // 首次定位时间 ms
    private int locationNumber;
    private boolean firstLocation = true;

    public LocationReportHelper2() {
        // 定位回调在创建它的线程的 Looper 上
        if (Looper.myLooper() != null) {
            LocationManager lm = (LocationManager) BaseApp.mApp.getSystemService(Context.LOCATION_SERVICE);
            try {
                // Asks for updates at most every 1000 ms with no minimum distance; without a
                // Looper or without permission no fix arrives and every value stays at its
                // default.
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
            } catch (SecurityException e) {
                Log.w(TAG, "no location permission");
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (lastLocation == null) {
            startTime = location.getTime();
            // getSpeed gives 0 when the fix carries no speed.
            currentSpeed = location.getSpeed();
        } else {
            float d = lastLocation.distanceTo(location);
            long t = location.getTime() - lastLocation.getTime();
            distance += d;
            // Prefers the provider's speed; otherwise distance over time, e.g. 15 m in 3000 ms
            // gives 15*1000/3000 = 5 m/s, and 0 when timestamps are equal or go backwards.
            currentSpeed = location.hasSpeed() ? location.getSpeed() : (t > 0 ? d * 1000f / t : 0);
        }
        lastLocation = location;
        // Counts the first fix too, so the count equals the fixes received since creation or
        // restore.
        locationNumber++;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public float getCurrentSpeed() {
        return currentSpeed;
    }

    public float getAverageSpeed() {
        // E.g. 600 m between a start at 0 and a last fix at 120000 ms gives 600*1000/120000 = 5
        // m/s; 0 before any fix or when the span is 0.
        long t = lastLocation == null ? 0 : lastLocation.getTime() - startTime;
        return t > 0 ? distance * 1000f / t : 0;
    }

    public int getLocationNumber() {
        return locationNumber;
    }

    public boolean isFirstLocation() {
        return firstLocation;
    }

    public void setFirstLocation(boolean firstLocation) {
        this.firstLocation = firstLocation;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("report_last_location", lastLocation);
        outState.putFloat("report_current_speed", currentSpeed);
        outState.putFloat("report_distance", distance);
        outState.putLong("report_start_time", startTime);
        outState.putInt("report_location_number", locationNumber);
        outState.putBoolean("report_first_location", firstLocation);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        lastLocation = savedInstanceState.getParcelable("report_last_location");
        currentSpeed = savedInstanceState.getFloat("report_current_speed");
        distance = savedInstanceState.getFloat("report_distance");
        startTime = savedInstanceState.getLong("report_start_time");
        locationNumber = savedInstanceState.getInt("report_location_number");
        // Falls back to true when the key is absent, matching the field's initial value.
        firstLocation = savedInstanceState.getBoolean("report_first_location", true);
    }
}
