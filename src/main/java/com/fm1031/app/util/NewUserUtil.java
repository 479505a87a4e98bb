package com.fm1031.app.util;

public class NewUserUtil {

    /** 登录后初始化IM */
    public static void imInitAfterLogin() {
        // TODO issue 8: log in to the road socket with the new user
    }
}
