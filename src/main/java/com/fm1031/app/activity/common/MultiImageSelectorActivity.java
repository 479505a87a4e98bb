package com.fm1031.app.activity.common;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.czfw.app.R;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.widget.ToastFactory;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择图片。in: max_select_count, select_count_mode (0 单选), default_list (已选路径), folder_path (只列此目录);
 * out: select_result (路径), selectedList (ImageInfo)
 */
public class MultiImageSelectorActivity extends MyActivity {
    public static final String TAG = "MultiImageSelector";

    // TODO issue 5: thumbnail grid and the camera tile (show_camera)
    private ListView imageLv;
    private ArrayList<String> paths = new ArrayList<String>();
    private int maxCount;
    private boolean isSingle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_multiimageselectoractivity_v);
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        maxCount = getIntent().getIntExtra("max_select_count", 9);
        isSingle = getIntent().getIntExtra("select_count_mode", 1) == 0;
    }

    @Override
    public void initUi() {
        super.initUi();
        imageLv = (ListView) findViewById(R.id.content_lv);
        imageLv.setChoiceMode(isSingle ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        navRightBtn.setText("完成");
        navRightBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void initListener() {
        super.initListener();
        imageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isSingle) {
                    returnResult();
                } else if (imageLv.getCheckedItemCount() > maxCount) {
                    imageLv.setItemChecked(position, false);
                    ToastFactory.toast(MultiImageSelectorActivity.this, "最多选择" + maxCount + "张图片", "info");
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("选择图片");
        ArrayList<String> picked = getIntent().getStringArrayListExtra("default_list");
        if (picked != null) {
            paths.addAll(picked);
        }
        String folder = getIntent().getStringExtra("folder_path");
        if (folder != null) {
            File[] files = new File(folder).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].getName().matches("(?i).+\\.(jpe?g|png|gif|webp)") && !paths.contains(files[i].getPath())) {
                    paths.add(files[i].getPath());
                }
            }
        } else {
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                if (!paths.contains(cursor.getString(0))) {
                    paths.add(cursor.getString(0));
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        imageLv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        for (int i = 0; picked != null && i < picked.size(); i++) {
            imageLv.setItemChecked(i, true);
        }
    }

    @Override
    protected void rightBtnClick(View v) {
        returnResult();
    }

    private void returnResult() {
        ArrayList<String> result = new ArrayList<String>();
        ArrayList<ImageInfo> selectedList = new ArrayList<ImageInfo>();
        SparseBooleanArray checked = imageLv.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked.get(i)) {
                ImageInfo info = new ImageInfo();
                info.setId(1);
                info.setData(paths.get(i));
                result.add(paths.get(i));
                selectedList.add(info);
            }
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", result);
        data.putExtra("selectedList", selectedList);
        setResult(RESULT_OK, data);
        finish();
    }
}
