/*
 * List view that asks its listener for the next page when scrolling nears the end. onScroll fires
 * only while the footer is Idle and the list has real items, and it sets the footer to Loading
 * first, so each page is requested once. The owner reports the outcome through setState, either at
 * once or after a delay. Any state other than Loading also stops an enclosing SwipeRefreshLayout.
 */
package com.ahedy.app.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 分页列表: 底部为 LoadingFooter (不可点击), 滑到离末尾 preNum 项内且底部空闲时加载下一页
 */
public class PageListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadNextListener {
        void onLoadNext();
    }

    private final LoadingFooter mFooter;
    private OnLoadNextListener mLoadNextListener;
    /**
     * Default prefetch distance in items; setPreNum replaces it.
     */
    private int mPreNum = 2;
    private int mScrollState = SCROLL_STATE_IDLE;
    // 上次请求下一页时的条目数: 未滑动时同样条数只请求一次, 失败后不会反复重试
    private int mAskedCount = -1;
    /**
     * The last delayed state change, kept so a newer setState can cancel it.
     */
    private Runnable mPendingState;

    public PageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooter = new LoadingFooter(context);
        addFooterView(mFooter, null, false);
        setOnScrollListener(this);
    }

    public void setLoadNextListener(OnLoadNextListener listener) {
        mLoadNextListener = listener;
    }

    public void setPreNum(int preNum) {
        mPreNum = preNum;
    }

    public LoadingFooter.State getState() {
        return mFooter.getState();
    }

    public void setState(LoadingFooter.State state) {
        // Cancels any delayed state so it cannot later overwrite this newer one.
        removeCallbacks(mPendingState);
        mFooter.setState(state);
        if (state == LoadingFooter.State.Loading) {
            // Remembering the item count lets onScroll skip asking again at this same count while
            // the list sits still.
            mAskedCount = getCount();
        } else if (getParent() instanceof SwipeRefreshLayout) {
            // 一页到达 (或出错) 时停止下拉刷新的转圈
            ((SwipeRefreshLayout) getParent()).setRefreshing(false);
        }
    }

    public void setState(final LoadingFooter.State state, long delayMs) {
        removeCallbacks(mPendingState);
        mPendingState = new Runnable() {
            @Override
            public void run() {
                setState(state);
            }
        };
        postDelayed(mPendingState, delayMs);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example with 1 header, 1 footer, 22 items in total and preNum 2: a load starts once
        // first + visible reaches 20, and never while only header and footer exist. After a
        // failure resets the footer to Idle at the same count, a new request waits until the user
        // scrolls again.
        if (mLoadNextListener != null && mFooter.getState() == LoadingFooter.State.Idle
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount - mPreNum
                && (totalItemCount != mAskedCount || mScrollState != SCROLL_STATE_IDLE)) {
            // Loading is set before the listener runs, so a scroll callback during the request
            // sees a footer that is not Idle.
            setState(LoadingFooter.State.Loading);
            mLoadNextListener.onLoadNext();
        }
    }
}
