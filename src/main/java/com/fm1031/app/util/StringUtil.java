package com.fm1031.app.util;

public class StringUtil {

    /** null 或长度为 0 */
    public static boolean empty(String str) {
        return str == null || str.length() == 0;
    }

    /** null 或只有空白 */
    public static boolean emptyAll(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNum(String str) {
        return str != null && str.matches("\\d+");
    }

    /** 用户 id 为 0 表示未登录 */
    public static boolean isUserEmpty(int userId) {
        return userId <= 0;
    }

    /** 字符长度, 中文等非 ASCII 字符算 2 */
    public static int strLength(String str) {
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            len += str.charAt(i) > 127 ? 2 : 1;
        }
        return len;
    }
}
