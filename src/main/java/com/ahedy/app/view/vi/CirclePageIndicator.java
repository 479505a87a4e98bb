/*
 * Draws one circle per pager page, centered across the view: filled white for the current page,
 * outlined translucent white for the others. It registers itself as the pager's page-change
 * listener, updates mCurrentPage from scroll and selection callbacks, and redraws. Each callback
 * is also forwarded to an optional outside listener. Subclasses reuse this tracking and override
 * getWantedHeight and onDraw to draw something else.
 */
package com.ahedy.app.view.vi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.obrinex.lib_eco_im.ui.view.MessageBar.PageIndicator;

/**
 * 圆点页面指示器：每页一个圆点，当前页实心
 */
public class CirclePageIndicator extends View implements PageIndicator {

    protected ViewPager mViewPager;
    /**
     * Outside listener that receives each callback after the indicator has updated itself.
     */
    protected ViewPager.OnPageChangeListener mListener;
    protected int mCurrentPage;
    /**
     * Fraction of the way toward the next page, from onPageScrolled; the circles ignore it, while
     * UnderlinePageIndicator uses it.
     */
    protected float mPageOffset;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float mDensity;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
    }

    protected int getPageCount() {
        // With no pager or adapter yet the count is zero, and onDraw then draws nothing.
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    /** 未指定高度时的高度 */
    protected int getWantedHeight() {
        return (int) (12 * mDensity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; height resolves to the wanted height plus vertical
        // padding (12dp at density 2 with no padding asks for 24 pixels), capped by an AT_MOST
        // spec and overridden by an EXACTLY one.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getWantedHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float radius = 3 * mDensity, gap = 10 * mDensity;
        // Circle centers are gap apart and centered as a row: with 3 pages, a 20px gap and 300px
        // width, left = (300 - 40) / 2 = 130 and the centers sit at 130, 150 and 170.
        float left = (getWidth() - gap * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The Paint is shared, so style and color are set again for every circle.
            mPaint.setStyle(i == mCurrentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            mPaint.setColor(i == mCurrentPage ? 0xFFFFFFFF : 0xAAFFFFFF);
            canvas.drawCircle(left + gap * i, cy, radius, mPaint);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        // The same pager again needs nothing, which also avoids registering the listener twice.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Detaches from the old pager so it stops driving this indicator.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        // Syncs with the pager's current page at once instead of waiting for a callback.
        mCurrentPage = view.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialIndex) {
        setViewPager(view);
        setCurrentItem(initialIndex);
    }

    @Override
    public void setCurrentItem(int item) {
        // Requires setViewPager first, since mViewPager is used without a check.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the leftmost page showing, so while a swipe goes from page 1 toward page 2
        // the filled dot stays on 1 until the scroll reaches page 2.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        // Reset so a settled page draws with no partial offset.
        mPageOffset = 0;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
