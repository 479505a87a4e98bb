/*
 * Base for posting screens: onCreate prepares a loading dialog whose text says it is publishing,
 * while filter, doPost and btnClick do nothing here and are left for subclasses to fill in.
 */
package com.fm1031.app.abase;

import android.os.Bundle;
import android.view.View;

import com.fm1031.app.widget.LoadingDialog;

/**
 * 发布界面基类: 发布进度框 postDataPgb, 检查 filter 与提交 doPost
 */
public class APubActivity extends MyActivity {

    /**
     * Created in onCreate, so it is null until super.onCreate has run in a subclass.
     */
    protected LoadingDialog postDataPgb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postDataPgb = new LoadingDialog(this);
        postDataPgb.setLoadText("正在发布...");
    }

    /** @ViewInject(click = "btnClick") 的点击 */
    public void btnClick(View v) {
    }

    public void doPost() {
    }

    /** 内容是否可提交 */
    public boolean filter() {
        return true;
    }
}
