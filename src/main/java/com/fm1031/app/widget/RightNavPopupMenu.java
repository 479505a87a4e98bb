/*
 * Shows a list of strings in a full-width, focusable popup dropped below an anchor view, and
 * passes a tapped row's position to a listener. The constructor builds the popup once, after which
 * show and dismiss can be called repeatedly. The listener is read on each tap, so it may be set or
 * replaced at any time.
 */
package com.fm1031.app.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 导航栏右侧弹出菜单，在anchor下方列出各项
 */
public class RightNavPopupMenu {

    /**
     * Receives the zero-based index of the tapped item in the array given to the constructor.
     */
    public interface OnPopupItemClickListener {
        void onItemClick(int position);
    }

    private PopupWindow mPopup;
    private View mAnchor;
    private OnPopupItemClickListener mListener;

    public RightNavPopupMenu(Activity activity, View anchor, String[] items) {
        mAnchor = anchor;
        ListView lv = new ListView(activity);
        lv.setBackgroundColor(Color.WHITE);
        lv.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is optional; a tap with none set does nothing, and nothing here
                // closes the popup on a tap.
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });
        // The final true makes the popup focusable, so it takes touch and key input.
        mPopup = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background, even a transparent one, set together with outside touch lets a tap outside
        // the popup dismiss it.
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopup.setOutsideTouchable(true);
    }

    public void setOnPopupItemClickListener(OnPopupItemClickListener listener) {
        mListener = listener;
    }

    public void show() {
        mPopup.showAsDropDown(mAnchor);
    }

    public void dismiss() {
        mPopup.dismiss();
    }
}
