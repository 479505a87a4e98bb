/*
 * Edit field that shows emotion keys as images, both for text set all at once and for keys
 * inserted at the cursor, using EmotionTextView's span builder sized to the current text size.
 */
package com.ahedy.app.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 可输入表情的EditText：表情key显示为表情图片
 */
public class EmotionEditText extends EditText {

    public EmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Uses the shared helper so text set here renders the same way as in EmotionTextView.
        super.setText(EmotionTextView.addEmotionSpans(getContext(), text, getTextSize()), type);
    }

    /**
     * 在光标处插入表情
     */
    public void insertEmotion(String key) {
        // Selection is -1 when there is none, so it is clamped to 0; min and max order the ends,
        // so a backward selection is also replaced by the key.
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        getText().replace(Math.min(start, end), Math.max(start, end),
                EmotionTextView.addEmotionSpans(getContext(), key, getTextSize()));
    }
}
