/*
 * A FlowLayout whose children come from a TagAdapter. setAdapter replaces all children with one
 * view per item, in item order, and wires each view to report its position to a tag-click
 * listener. The listener is read at click time, so it can be set before or after the adapter.
 */
package com.fm1031.widget.labeltag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 标签流布局：每个标签由TagAdapter生成
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click handler reports its own index.
            final int position = i;
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            // This replaces any click listener the adapter set on the view.
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tagView);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }
}
