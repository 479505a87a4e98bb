package com.fm1031.app.util;

/**
 * 未读提示数
 */
public class RedHint {

    private static final RedHint instance = new RedHint();

    public int message;

    public static RedHint getInstance() {
        return instance;
    }
}
