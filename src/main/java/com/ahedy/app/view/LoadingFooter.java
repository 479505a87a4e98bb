/*
 * Text footer that shows a list's paging state: blank while idle, a loading notice, or an end
 * notice.
 */
package com.ahedy.app.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 列表底部加载状态
 */
public class LoadingFooter extends TextView {

    public enum State {
        Idle, Loading, TheEnd
    }

    /**
     * Starts Idle with no text; PageListView reads this state to decide whether a next-page load
     * may start.
     */
    private State mState = State.Idle;

    public LoadingFooter(Context context) {
        super(context);
        // 12dp of vertical padding, for example 24 pixels at density 2.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF999999);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        switch (state) {
            case Loading:
                setText("加载中…");
                break;
            case TheEnd:
                setText("没有更多了");
                break;
            // Idle lands here and clears the text, so the footer keeps only its padding height.
            default:
                setText("");
                break;
        }
    }
}
