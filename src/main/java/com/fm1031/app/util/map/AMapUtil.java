package com.fm1031.app.util.map;

import android.content.Context;

import com.amap.api.maps.AMap;

public class AMapUtil {

    public static boolean checkReady(Context context, AMap aMap) {
        return aMap != null;
    }

    /** 地图缩放级别, 读自字符串资源 */
    public static float getMapZoom(Context context, int res) {
        return Float.parseFloat(context.getString(res));
    }
}
