package com.fm1031.app.util;

import android.content.Context;

public class ScreenUtil {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** 图片选择列数 */
    public static int getGalleryColumns() {
        return 3;
    }
}
