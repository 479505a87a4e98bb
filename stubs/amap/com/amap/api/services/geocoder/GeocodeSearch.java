// Stand-in for the AMap SDK class GeocodeSearch (the real SDK cannot be had here; see README).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * 逆地理编码交给系统的 Geocoder：后台线程查询，主线程回调，rCode 0 为成功
 */
public class GeocodeSearch {
    public static final String AMAP = "amap";
    private static final int ERROR_CODE = 21;

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                try {
                    LatLonPoint p = query.getPoint();
                    List<Address> list = new Geocoder(context).getFromLocation(p.getLatitude(), p.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        result = new RegeocodeResult(new RegeocodeAddress(list.get(0)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final RegeocodeResult r = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // Every failure, from an exception or an empty result, gets this one
                            // code, where the AMap SDK reports distinct codes for causes such as
                            // network or key errors.
                            listener.onRegeocodeSearched(r, r != null ? 0 : ERROR_CODE);
                        }
                    }
                });
            }
        }).start();
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
