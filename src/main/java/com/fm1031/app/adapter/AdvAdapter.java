/*
 * Pages through ad images in a ViewPager and advances one page every four seconds on the main
 * thread, wrapping from the last page to the first. The constructor stops any AdvAdapter already
 * on the same pager, sizes the pager from the screen width and the given ratio, and starts the
 * timer. The caller must still set this adapter on the pager. scrollControl is the only place that
 * cancels or reschedules the timer.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ahedy.app.image.NewImageHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.util.StringUtil;

import java.util.ArrayList;

/**
 * 广告图片轮播：宽高比 widthRatio:heightRatio，每隔几秒自动翻页
 */
public class AdvAdapter extends PagerAdapter {

    private static final long TURN_DELAY = 4000;

    private Context mContext;
    private ViewPager mViewPager;
    private ArrayList<ImageInfoModel> mPics;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTurnRunnable = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps back to page 0: with three images, page 2 moves to (2+1)%3 = 0.
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % getCount(), true);
            mHandler.postDelayed(this, TURN_DELAY);
        }
    };

    public AdvAdapter(Context context, ViewPager viewPager, ArrayList<ImageInfoModel> pics, int widthRatio, int heightRatio) {
        if (viewPager.getAdapter() instanceof AdvAdapter) {
            // 刷新时换了新的适配器, 旧的停止翻页
            ((AdvAdapter) viewPager.getAdapter()).scrollControl(false);
        }
        mContext = context;
        mViewPager = viewPager;
        mPics = pics;
        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        // Uses integer math. A 1080-pixel-wide screen with ratio 16:9 gives 1080*9/16 = 607
        // pixels. widthRatio must not be 0.
        lp.height = context.getResources().getDisplayMetrics().widthPixels * heightRatio / widthRatio;
        viewPager.setLayoutParams(lp);
        scrollControl(true);
    }

    /**
     * 开始/停止自动翻页
     */
    public void scrollControl(boolean start) {
        // Removing first keeps repeated start calls from stacking several timers. With one image
        // or none, the timer stays off.
        mHandler.removeCallbacks(mTurnRunnable);
        if (start && getCount() > 1) {
            mHandler.postDelayed(mTurnRunnable, TURN_DELAY);
        }
    }

    @Override
    public int getCount() {
        return mPics == null ? 0 : mPics.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's view is its own key, because instantiateItem returns the view it adds.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SimpleDraweeView sdv = new SimpleDraweeView(mContext);
        String pic = mPics.get(position).pic_url;
        if (!StringUtil.empty(pic)) {
            sdv.setImageURI(Uri.parse(NewImageHelper.getPicUrl(pic)));
        }
        container.addView(sdv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return sdv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
