/*
 * A ListView that measures to the full height of all its rows, for use inside a scrolling parent.
 */
package com.fm1031.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在可滚动容器中的ListView，按全部内容高度测量
 */
public class ListViewForScroll extends ListView {

    public ListViewForScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec's 30-bit size field holds, so
        // with AT_MOST every row is measured and counted.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
