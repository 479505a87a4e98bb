package com.fm1031.app.util;

public class RedHintHelper {

    /** 标记消息已读 */
    public static void markNoticeRead() {
        RedHint.getInstance().message = 0;
    }
}
