package com.fm1031.app.util.image;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageDisplayOptionFactory {

    /** 1: 车标, 2: 头像 (圆角) */
    public static DisplayImageOptions getInstance(int type) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true);
        if (type == 2) {
            builder.displayer(new RoundedBitmapDisplayer(8));
        }
        return builder.build();
    }
}
