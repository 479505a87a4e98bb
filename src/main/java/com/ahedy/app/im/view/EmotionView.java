/*
 * Emotion picker that pages every emotion known to the manager into grids of 21 cells, seven per
 * row, inside a ViewPager with a circle indicator below. The two inner adapters build pages and
 * grids on demand, and both take their counts from getEmotionCount. Tapping a cell reads its key
 * from the grid's adapter and inserts it into the attached EmotionEditText. Until setEditText is
 * called, taps do nothing.
 */
package com.ahedy.app.im.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ahedy.app.view.vi.CirclePageIndicator;
import com.obrinex.lib_eco_im.ui.view.MessageBar.PageIndicator;
import com.obrinex.lib_eco_im.util.EmotionManager;

/**
 * 表情面板：全部表情分页显示（每页3行7列），下方圆点指示当前页；点击后把表情插入所绑定输入框的光标处
 */
public class EmotionView extends LinearLayout implements AdapterView.OnItemClickListener {

    /**
     * 21 = 3 rows of 7 columns; both the page offsets and the per-page counts derive from it.
     */
    private static final int PAGE_SIZE = 21;

    private EmotionEditText mEditText;
    private EmotionManager mEmotionManager;
    private ViewPager mPager;
    private PageIndicator mIndicator;

    public EmotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mEmotionManager = EmotionManager.getInstance(context.getApplicationContext());
        mPager = new ViewPager(context);
        mPager.setAdapter(new EmotionPagerAdapter());
        // Height 0 with weight 1 gives the pager all the height left after the indicator's
        // wrap-content height.
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        CirclePageIndicator indicator = new CirclePageIndicator(context, null);
        indicator.setBackgroundColor(0xFFBBBBBB);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mIndicator = indicator;
        // Registers the indicator as the pager's page-change listener so its dots follow page
        // changes.
        mIndicator.setViewPager(mPager);
    }

    /**
     * The context argument is unused; only the edit text is kept.
     */
    public void setEditText(Context context, EmotionEditText editText) {
        mEditText = editText;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mEditText != null) {
            // getItemAtPosition reaches EmotionAdapter.getItem, so the page-local position already
            // becomes a global key.
            mEditText.insertEmotion((String) parent.getItemAtPosition(position));
        }
    }

    private class EmotionPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Ceiling division: 45 emotions give (45 + 20) / 21 = 3 pages, and 0 emotions give 0
            // pages.
            return (mEmotionManager.getEmotionCount() + PAGE_SIZE - 1) / PAGE_SIZE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            GridView grid = new GridView(getContext());
            grid.setNumColumns(7);
            // The page's first global index; for example page 2 starts at emotion 42.
            grid.setAdapter(new EmotionAdapter(page * PAGE_SIZE));
            grid.setOnItemClickListener(EmotionView.this);
            // The pager expects instantiateItem to add the view itself; the grid doubles as the
            // key object and is matched by identity in isViewFromObject.
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int page, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /** 一页表情：从第 first 个起，至多 PAGE_SIZE 个 */
    private class EmotionAdapter extends BaseAdapter {

        private final int first;

        EmotionAdapter(int first) {
            this.first = first;
        }

        @Override
        public int getCount() {
            // The last page is partial: with 45 emotions, page 2 starts at 42 and shows min(21, 3)
            // = 3 cells.
            return Math.min(PAGE_SIZE, mEmotionManager.getEmotionCount() - first);
        }

        @Override
        public String getItem(int position) {
            // Adding first turns the page-local position into the manager's global index.
            return mEmotionManager.getEmotionString(first + position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are; only new ones get the 36dp square size, for
            // example 72 pixels at density 2.
            ImageView iv = (ImageView) convertView;
            if (iv == null) {
                int size = (int) (36 * getResources().getDisplayMetrics().density);
                iv = new ImageView(getContext());
                iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // The image is looked up from the same key getItem returns, so a cell's picture always
            // matches the key a tap inserts.
            iv.setImageResource(mEmotionManager.getEmotionResId(getItem(position)));
            return iv;
        }
    }
}
