/*
 * Shows device images in a checkable grid and returns the chosen file paths. initData builds the
 * list: an optional empty-string camera cell, then the caller's preselected paths, then
 * media-store images newest first without duplicates, and re-checks the preselected ones.
 * Selection lives in the GridView's own checked state; clicks enforce the single or count limits,
 * and the right button, a single-mode click and a finished camera shot all end in returnResult.
 */
package com.fm1031.app.activity.common;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.czfw.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.util.image.CameraUtil;
import com.fm1031.app.widget.ToastFactory;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择图片：缩略图九宫格，show_camera 时第一格为拍照（拍好即返回这一张）。
 * in: show_camera, max_select_count, select_count_mode (0 单选), default_list (已选路径);
 * out: select_result (路径), selectedList (ImageInfo)
 */
public class MultiImageSelectorActivity extends MyActivity {
    public static final String TAG = "MultiImageSelector";
    private static final int REQUEST_CAMERA = 1;

    private GridView imageGv;
    // show_camera 时第0格为拍照, 路径为""
    private ArrayList<String> paths = new ArrayList<String>();
    /**
     * Defaults to 9 when max_select_count is absent.
     */
    private int maxCount;
    private boolean isSingle;
    private boolean showCamera;
    private String cameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_multiimageselectoractivity_v);
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        maxCount = getIntent().getIntExtra("max_select_count", 9);
        // Mode 0 means single; the default 1 gives multiple selection.
        isSingle = getIntent().getIntExtra("select_count_mode", 1) == 0;
        showCamera = getIntent().getBooleanExtra("show_camera", false);
    }

    @Override
    public void initUi() {
        super.initUi();
        imageGv = (GridView) findViewById(R.id.image_gv);
        imageGv.setChoiceMode(isSingle ? GridView.CHOICE_MODE_SINGLE : GridView.CHOICE_MODE_MULTIPLE);
        navRightBtn.setText("完成");
        navRightBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void initListener() {
        super.initListener();
        imageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click has already toggled this cell's check, so the camera cell is unchecked
                // again to keep it out of results.
                if (showCamera && position == 0) {
                    imageGv.setItemChecked(0, false);
                    // Kept in a field because onActivityResult needs it to return the shot.
                    cameraPath = CameraUtil.getFileName();
                    CameraUtil.startCamera(MultiImageSelectorActivity.this, cameraPath);
                } else if (isSingle) {
                    // The grid has just checked this cell, so in single mode the result is that
                    // one path.
                    returnResult(checkedPaths());
                } else if (imageGv.getCheckedItemCount() > maxCount) {
                    imageGv.setItemChecked(position, false);
                    ToastFactory.toast(MultiImageSelectorActivity.this, "最多选择" + maxCount + "张图片", "info");
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("选择图片");
        if (showCamera) {
            paths.add("");
        }
        ArrayList<String> picked = getIntent().getStringArrayListExtra("default_list");
        if (picked != null) {
            // Preselected paths come right after the camera cell, ahead of the media-store images.
            paths.addAll(picked);
        }
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        while (cursor != null && cursor.moveToNext()) {
            // Skips images already listed, so a preselected one appears once; camera on,
            // default_list [a, b] and store rows [c, a, d] give ["", a, b, c, d].
            if (!paths.contains(cursor.getString(0))) {
                paths.add(cursor.getString(0));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        imageGv.setAdapter(new ArrayAdapter<String>(this, R.layout.multi_image_item_v, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = getLayoutInflater().inflate(R.layout.multi_image_item_v, parent, false);
                String path = paths.get(position);
                ((SimpleDraweeView) view.findViewById(R.id.gv_item_sdv)).setImageURI(path.length() == 0
                        ? Uri.parse("res:///" + R.drawable.rout_photo) : Uri.fromFile(new File(path)));
                return view;
            }
        });
        for (int i = 0; picked != null && i < picked.size(); i++) {
            // In the example above, a and b are found at positions 1 and 2 and checked there.
            imageGv.setItemChecked(paths.indexOf(picked.get(i)), true);
        }
    }

    @Override
    protected void rightBtnClick(View v) {
        returnResult(checkedPaths());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for REQUEST_CAMERA with a path set returns; a cancelled shot
        // leaves the picker open.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraPath != null) {
            ArrayList<String> result = new ArrayList<String>();
            result.add(cameraPath);
            returnResult(result);
        }
    }

    private ArrayList<String> checkedPaths() {
        ArrayList<String> result = new ArrayList<String>();
        SparseBooleanArray checked = imageGv.getCheckedItemPositions();
        // Walks in grid order, so results follow grid order rather than click order; unchecked
        // positions read as false.
        for (int i = 0; i < paths.size(); i++) {
            if (checked.get(i)) {
                result.add(paths.get(i));
            }
        }
        return result;
    }

    private void returnResult(ArrayList<String> result) {
        ArrayList<ImageInfo> selectedList = new ArrayList<ImageInfo>();
        for (String path : result) {
            ImageInfo info = new ImageInfo();
            // Every item gets id 1; only the path differs between them.
            info.setId(1);
            info.setData(path);
            selectedList.add(info);
        }
        Intent data = new Intent();
        // Both extras carry the same paths in the same order.
        data.putStringArrayListExtra("select_result", result);
        data.putExtra("selectedList", selectedList);
        setResult(RESULT_OK, data);
        finish();
    }
}
