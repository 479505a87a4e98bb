package com.ahedy.app.image;

public class NewImageHelper {

    public static String getPicThumUrl(String name) {
        return ImageHelper.url("thumb/", name);
    }

    public static String getPicUrl(String name) {
        // An empty folder puts the name directly under the host.
        return ImageHelper.url("", name);
    }

    /**
     * 本地资源图片的地址（Fresco可识别）
     */
    public static String getDefaultImageUriStr(int res) {
        return "res://com.czfw.app/" + res;
    }
}
