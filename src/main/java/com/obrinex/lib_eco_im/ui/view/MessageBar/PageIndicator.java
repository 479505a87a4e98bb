package com.obrinex.lib_eco_im.ui.view.MessageBar;

import android.support.v4.view.ViewPager;

/**
 * 页面指示器接口
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * 绑定ViewPager
     *
     * @param view 待绑定的ViewPager
     */
    void setViewPager(ViewPager view);

    /**
     * 绑定ViewPager
     *
     * @param view         待绑定的ViewPager
     * @param initialIndex ViewPager指定的位置
     */
    void setViewPager(ViewPager view, int initialIndex);

    /**
     * 设置当前的项
     *
     * @param item ViewPager指定的位置
     */
    void setCurrentItem(int item);

    /**
     * 设置OnPageChangeListener的实例,PageIndicator 本质上需要使用该Listener的事件处理。
     *
     * @param listener OnPageChangeListener的实例
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * 通知数据已更改
     */
    void notifyDataSetChanged();
}
