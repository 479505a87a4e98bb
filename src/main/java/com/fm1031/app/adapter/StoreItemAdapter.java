/*
 * Lists stores by name, one row per StoreModel, reusing recycled row views.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.czfw.app.R;
import com.fm1031.app.model.StoreModel;

import java.util.List;

/**
 * 商家列表
 */
public class StoreItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<StoreModel> mStores;

    public StoreItemAdapter(Context context, List<StoreModel> stores) {
        mContext = context;
        // Keeps the caller's list itself, so changes made to that list appear after
        // notifyDataSetChanged. A null list shows nothing.
        mStores = stores;
    }

    @Override
    public int getCount() {
        return mStores == null ? 0 : mStores.size();
    }

    @Override
    public StoreModel getItem(int position) {
        // Has no bounds check. The position comes from the list view and stays below getCount.
        return mStores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only businessName is bound to a row; the other StoreModel fields are not shown.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_adp_store, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.adp_store_name_tv)).setText(getItem(position).businessName);
        return convertView;
    }
}
