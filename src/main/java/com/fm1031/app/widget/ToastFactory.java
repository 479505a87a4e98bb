/*
 * Static helpers that show a toast from a text or a string resource, short by default or long when
 * asked. The resource overloads resolve the text with getString, and every overload ends in the
 * four-argument String version.
 */
package com.fm1031.app.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示; type 为 "info", "error", "success", "failed"
 */
public class ToastFactory {

    public static void toast(Context context, String text, String type) {
        toast(context, text, type, false);
    }

    public static void toast(Context context, int textRes, String type) {
        toast(context, context.getString(textRes), type, false);
    }

    public static void toast(Context context, int textRes, String type, boolean isLong) {
        toast(context, context.getString(textRes), type, isLong);
    }

    public static void toast(Context context, String text, String type, boolean isLong) {
        Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
