package com.obrinex.lib_eco_im.client;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Stand-in for the IM client's private conversation: it only shows that a conversation with
 * a user was asked for (a toast and a log line) and keeps that user's id.
 */
public class IM {

    private static final String TAG = "IM";
    private static final IM sInstance = new IM();

    /** 最近一次请求私聊的用户id */
    public static int lastConversationUserId;

    public static IM getInstance() {
        return sInstance;
    }

    public void startPrivateConversation(Context context, int userId) {
        lastConversationUserId = userId;
        Log.i(TAG, "startPrivateConversation userId:" + userId);
        Toast.makeText(context, "私聊：" + userId, Toast.LENGTH_SHORT).show();
    }
}
