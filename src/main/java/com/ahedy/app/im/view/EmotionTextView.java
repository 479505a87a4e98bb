/*
 * Text view that replaces each emotion key in its text with an image about 1.3 times the text
 * size. setText sends every assignment through addEmotionSpans, which EmotionEditText also uses
 * for its own text and insertions.
 */
package com.ahedy.app.im.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obrinex.lib_eco_im.util.EmotionManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示表情的TextView：文字中的表情key（如[f_001]）显示为表情图片
 */
public class EmotionTextView extends TextView {

    /**
     * Matches a bracketed f_ key with exactly three digits, such as [f_001]; [f_01] and [f_0001]
     * stay plain text.
     */
    private static final Pattern EMOTION_PATTERN = Pattern.compile("\\[f_\\d{3}\\]");

    public EmotionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 列表中使用时打开（标记用，显示不变） */
    public void setIndexRedTagOn(boolean on) {
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(addEmotionSpans(getContext(), text, getTextSize()), type);
    }

    /**
     * 把文字中的表情key换成图片，保留原有的span
     */
    static CharSequence addEmotionSpans(Context context, CharSequence text, float textSize) {
        if (text == null || text.length() == 0 || context == null) {
            return text;
        }
        Matcher m = EMOTION_PATTERN.matcher(text);
        // Text with no key is returned unchanged, so no builder is allocated.
        if (!m.find()) {
            return text;
        }
        EmotionManager em = EmotionManager.getInstance(context.getApplicationContext());
        // Copying into a builder keeps existing spans; only the matched ranges get an added
        // ImageSpan.
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // For 14-pixel text this gives (int) 18.2 = 18, so each image is an 18 by 18 square.
        int size = (int) (textSize * 1.3f);
        do {
            // Keys the manager does not know, or that map to resource id 0, stay as text; the
            // do-while first handles the match already found above.
            if (em.isContainEmotion(m.group()) && em.getEmotionResId(m.group()) != 0) {
                Drawable d = context.getResources().getDrawable(em.getEmotionResId(m.group()));
                d.setBounds(0, 0, size, size);
                // Exclusive at both ends, so text typed right next to a key is not pulled into its
                // image span.
                ssb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } while (m.find());
        return ssb;
    }
}
