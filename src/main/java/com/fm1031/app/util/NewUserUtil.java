package com.fm1031.app.util;

import com.ahedy.app.im.socket.NewSocketManage;

public class NewUserUtil {

    /** 登录后初始化IM */
    public static void imInitAfterLogin() {
        NewSocketManage.reconnect();
    }
}
