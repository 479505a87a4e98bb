/*
 * Shows the reply text of each Comment in its own list row, reusing recycled row views.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.czfw.app.R;
import com.fm1031.app.model.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题下的回复列表
 */
public class CommentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list starts empty, so getCount works before setItems is ever called.
     */
    private List<Comment> mItems = new ArrayList<Comment>();

    public CommentAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the list reference without notifying the view, so call notifyDataSetChanged
     * afterwards. A null list is allowed and shows nothing.
     */
    public void setItems(List<Comment> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Comment getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its inflated layout and only gets its text rebound, so every shown
        // field must be set on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_adp_comment, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.adp_comment_tv)).setText(getItem(position).Business_comment_content);
        return convertView;
    }
}
