package com.fm1031.app.util;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * 两次返回键退出
 */
public class ExitDoubleClick {

    private static ExitDoubleClick sInstance;

    private final Activity mActivity;
    private long mLastClickTime;

    private ExitDoubleClick(Activity activity) {
        mActivity = activity;
    }

    public static ExitDoubleClick getInstance(Activity activity) {
        if (sInstance == null || sInstance.mActivity != activity) {
            sInstance = new ExitDoubleClick(activity);
        }
        return sInstance;
    }

    public void doDoubleClick(int ms, String msg) {
        long now = SystemClock.uptimeMillis();
        if (mLastClickTime > 0 && now - mLastClickTime < ms) {
            mLastClickTime = 0;
            mActivity.finish();
        } else {
            mLastClickTime = now;
            Toast.makeText(mActivity, StringUtil.empty(msg) ? "再按一次退出程序" : msg, Toast.LENGTH_SHORT).show();
        }
    }
}
