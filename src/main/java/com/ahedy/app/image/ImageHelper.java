/*
 * Builds image URLs on the image host from a subfolder and a file name, passing through names that
 * are already full http or https URLs.
 */
package com.ahedy.app.image;

/**
 * 图片服务器上的图片地址
 */
public class ImageHelper {

    public static final String IMG_HOST = "http://img.carapp.example/";

    static String url(String dir, String name) {
        // A null name becomes empty, so the result is just the host plus the folder.
        if (name == null) {
            name = "";
        }
        if (name.startsWith("http://") || name.startsWith("https://")) {
            return name;
        }
        // Plain concatenation: name "x.jpg" with folder "thumb/" gives IMG_HOST + "thumb/x.jpg";
        // no slash is added or removed.
        return IMG_HOST + dir + name;
    }

    public static String getThumbImageUrl(String name) {
        return url("thumb/", name);
    }

    public static String getBrandLogoPath(String name) {
        return url("brand/", name);
    }

    public static String getFrdHeadUrl(String name) {
        return url("head/", name);
    }

    /**
     * Uses the same thumb folder as getThumbImageUrl.
     */
    public static String getCompereHeadThumb(String name) {
        return url("thumb/", name);
    }
}
