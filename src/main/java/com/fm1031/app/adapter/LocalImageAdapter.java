/*
 * Drives the image grid of a post editor. Every entry of the given list becomes a cell, and the
 * entry with id 0 is the add cell. Tapping the add cell offers camera or gallery; tapping a photo
 * reopens the gallery with all selected paths preselected. Both routes call startActivityForResult
 * on the context, so the context must be an Activity, and its onActivityResult handles the
 * returned data. choosableCount is cached and must be refreshed with setChoosableCount whenever
 * the list changes.
 */
package com.fm1031.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.czfw.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.activity.common.MultiImageSelectorActivity;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.util.image.CameraUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发帖的本地图片九宫格。最后一格（id为0）为添加：拍照（请求1）或相册选择（请求0）；
 * 点击已选图片打开相册并带上已选图片（请求4），返回的列表替换原列表。
 */
public class LocalImageAdapter extends BaseAdapter {

    public static final int REQUEST_PICK = 0;
    public static final int REQUEST_REMOVE = 4;

    /** 拍照保存的文件路径 */
    public static String imgFileName;

    public int choosableCount;
    public ImageInfo imageAdd;
    public Uri photoUri;

    private Context mContext;
    private int mLayoutRes;
    private List<ImageInfo> mImages;
    private int mMax;

    public LocalImageAdapter(Context context, int layoutRes, List<ImageInfo> images, int max) {
        mContext = context;
        mLayoutRes = layoutRes;
        mImages = images;
        mMax = max;
        imageAdd = new ImageInfo();
        imageAdd.setId(0);
        setChoosableCount();
    }

    public int getChoosableCount() {
        return choosableCount;
    }

    /**
     * 按已选的图片数重新计算还可选的张数
     */
    public void setChoosableCount() {
        // Counts only photo entries, so the add cell uses no slot. For example, max 9 with two
        // photos and the add cell gives 9 - 2 = 7.
        choosableCount = mMax - getSelectedPaths().size();
    }

    private ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        for (ImageInfo info : mImages) {
            // id 0 marks the add cell. Any other id is taken as a picked image whose data is its
            // path.
            if (info.getId() != 0) {
                paths.add(info.getData());
            }
        }
        return paths;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public ImageInfo getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutRes, parent, false);
        SimpleDraweeView sdv = (SimpleDraweeView) view.findViewById(R.id.gv_item_sdv);
        final ImageInfo info = getItem(position);
        if (info.getId() == 0) {
            sdv.getHierarchy().setPlaceholderImage(android.R.drawable.ic_input_add);
        } else {
            String path = info.getData();
            // Paths starting with '/' are local files and become file URIs. Anything else is
            // parsed as a URI string as it is.
            sdv.setImageURI(path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.getId() == 0) {
                    showAddDialog();
                } else {
                    // Passes the full max rather than choosableCount, because the picker receives
                    // the whole current selection as default_list.
                    startPicker(mMax, getSelectedPaths(), REQUEST_REMOVE);
                }
            }
        });
        return view;
    }

    private void showAddDialog() {
        new AlertDialog.Builder(mContext).setItems(new String[]{"拍照", "从相册选择"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // The path goes into the static field before the camera starts, so it
                            // outlives this adapter for whoever handles the camera result.
                            imgFileName = CameraUtil.getFileName();
                            photoUri = Uri.fromFile(new File(imgFileName));
                            CameraUtil.startCamera((Activity) mContext, imgFileName);
                        } else {
                            // Only the remaining slots are offered and nothing is preselected, so
                            // the result holds new images only.
                            startPicker(choosableCount, null, REQUEST_PICK);
                        }
                    }
                }).show();
    }

    private void startPicker(int max, ArrayList<String> selected, int requestCode) {
        Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
        // The picker's own camera entry is hidden, because camera capture goes through CameraUtil
        // instead.
        intent.putExtra("show_camera", false);
        intent.putExtra("max_select_count", max);
        intent.putExtra("select_count_mode", 1);
        intent.putExtra("default_list", selected);
        ((Activity) mContext).startActivityForResult(intent, requestCode);
    }
}
