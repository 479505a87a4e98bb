package com.ahedy.app.im.socket;

import android.os.Message;

import com.fm1031.app.util.Log;

/**
 * 路况socket：发送位置（13）、语音（14）、附近用户数请求（20）
 */
public class NewSocketManage {

    private static final String TAG = "NewSocketManage";

    // TODO issue 8: connect to the road socket server (address read here) and send/receive the messages
    public static void sendMessage(Message msg) {
        Log.d(TAG, "sendMessage what:" + msg.what);
    }
}
