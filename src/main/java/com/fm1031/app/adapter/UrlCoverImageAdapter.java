/*
 * Fills a grid with thumbnails of remote images, reusing recycled cells. Each pic_url is turned
 * into a thumbnail address through ImageHelper.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ahedy.app.image.ImageHelper;
import com.czfw.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.util.StringUtil;

import java.util.List;

/**
 * 网络图片九宫格（缩略图）
 */
public class UrlCoverImageAdapter extends BaseAdapter {

    private Context mContext;
    private int mLayoutRes;
    private List<ImageInfoModel> mPics;

    /**
     * layoutRes must contain a SimpleDraweeView with id gv_item_sdv, because getView casts it
     * without a check.
     */
    public UrlCoverImageAdapter(Context context, int layoutRes, List<ImageInfoModel> pics) {
        mContext = context;
        mLayoutRes = layoutRes;
        mPics = pics;
    }

    @Override
    public int getCount() {
        // A null list yields an empty grid.
        return mPics == null ? 0 : mPics.size();
    }

    @Override
    public ImageInfoModel getItem(int position) {
        return mPics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutRes, parent, false);
        }
        SimpleDraweeView sdv = (SimpleDraweeView) convertView.findViewById(R.id.gv_item_sdv);
        String pic = getItem(position).pic_url;
        // An empty pic_url sets a null URI instead of skipping the call, so a recycled cell does
        // not keep showing the previous item's thumbnail.
        sdv.setImageURI(StringUtil.empty(pic) ? null : Uri.parse(ImageHelper.getThumbImageUrl(pic)));
        return convertView;
    }
}
