/*
 * A vertical, centered stack of three text lines built in code: a state label with a colored
 * background, then the optimistic and negative counts. bindData fills all three from a
 * NoteViewModel.
 */
package com.fm1031.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fm1031.app.model.NoteViewModel;

/**
 * 投诉状态标签：状态（1-4，各有颜色）与看好/不看好的人数
 */
public class NoteView extends LinearLayout {

    /**
     * Index 0 to 3 matches state 1 to 4; both arrays need four entries to match the clamp in
     * bindData.
     */
    private static final String[] STATE_NAMES = {"待处理", "处理中", "已解决", "已关闭"};
    private static final int[] STATE_COLORS = {0xFFE53935, 0xFFFB8C00, 0xFF43A047, 0xFF757575};

    private TextView stateTv;
    private TextView optimisticTv;
    private TextView negativeTv;

    public NoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        stateTv = addText(13);
        stateTv.setTextColor(Color.WHITE);
        optimisticTv = addText(11);
        negativeTv = addText(11);
    }

    /**
     * Adds a centered wrap-content TextView with the given size in sp, so the call order in the
     * constructor sets the order from top to bottom.
     */
    private TextView addText(float sp) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(sp);
        tv.setGravity(Gravity.CENTER);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    public void bindData(NoteViewModel model) {
        // Clamps state into 1..4 before subtracting one, so any value stays inside the arrays:
        // state 0 or -3 shows the first entry, and state 9 shows the last.
        int index = Math.max(1, Math.min(4, model.state)) - 1;
        stateTv.setText(STATE_NAMES[index]);
        stateTv.setBackgroundColor(STATE_COLORS[index]);
        optimisticTv.setText("看好 " + model.optimisticNum);
        negativeTv.setText("不看好 " + model.negativeNum);
    }
}
