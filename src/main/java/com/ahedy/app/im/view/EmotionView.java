package com.ahedy.app.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.obrinex.lib_eco_im.util.EmotionManager;

/**
 * 表情面板：列出全部表情，点击后把表情插入所绑定的输入框
 */
public class EmotionView extends GridView implements AdapterView.OnItemClickListener {

    private EmotionEditText mEditText;
    private EmotionManager mEmotionManager;

    public EmotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEmotionManager = EmotionManager.getInstance(context.getApplicationContext());
        setNumColumns(7);
        setAdapter(new EmotionAdapter());
        setOnItemClickListener(this);
    }

    public void setEditText(Context context, EmotionEditText editText) {
        mEditText = editText;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mEditText != null) {
            mEditText.insertEmotion(mEmotionManager.getEmotionString(position));
        }
    }

    private class EmotionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mEmotionManager.getEmotionCount();
        }

        @Override
        public String getItem(int position) {
            return mEmotionManager.getEmotionString(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv = (ImageView) convertView;
            if (iv == null) {
                int size = (int) (36 * getResources().getDisplayMetrics().density);
                iv = new ImageView(getContext());
                iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            iv.setImageResource(mEmotionManager.getEmotionResId(getItem(position)));
            return iv;
        }
    }
}
