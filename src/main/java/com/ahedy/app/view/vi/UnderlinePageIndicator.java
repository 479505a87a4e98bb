/*
 * Reuses CirclePageIndicator's pager tracking but draws a 3dp-tall bar, one page-width wide, that
 * slides with the pager's scroll offset.
 */
package com.ahedy.app.view.vi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * 下划线页面指示器：在当前页所占的一段宽度下画线，随滑动移动
 */
public class UnderlinePageIndicator extends CirclePageIndicator {

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getWantedHeight() {
        return (int) (3 * mDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // The content width is split evenly, one slot per page.
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        // With 4 pages over 400px of content, page 1 at offset 0.5 starts the bar at paddingLeft +
        // 100 × 1.5 = paddingLeft + 150.
        float left = getPaddingLeft() + pageWidth * (mCurrentPage + mPageOffset);
        mPaint.setColor(0xFF2196F3);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), mPaint);
    }
}
