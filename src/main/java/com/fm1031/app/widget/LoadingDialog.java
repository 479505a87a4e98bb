/*
 * A dialog with no title bar that shows a spinner beside a line of text, built in code; the text
 * starts as a loading message and can be replaced by a string or a resource id.
 */
package com.fm1031.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

    /**
     * Kept as a field so the setters can change the message after construction.
     */
    private final TextView loadTv;

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, because window features can't be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels; at density 2.0 this is 32 px, used for the outer padding and
        // the gap before the text.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        loadTv = new TextView(context);
        loadTv.setPadding(pad, 0, 0, 0);
        loadTv.setText("加载中...");
        layout.addView(loadTv);
        setContentView(layout);
    }

    public void setLoadText(String text) {
        loadTv.setText(text);
    }

    public void setLoadText(int textRes) {
        loadTv.setText(textRes);
    }
}
