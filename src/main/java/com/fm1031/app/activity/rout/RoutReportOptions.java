/*
 * Edits four broadcast switches that are saved together under the kv key reportOption, one '1' or
 * '0' per check box in array order. initUi loads the string into the boxes, and initListener
 * attaches this activity to each box. Every toggle rewrites the whole string and sets a result
 * whose isAutoReport extra comes from the first box.
 */
package com.fm1031.app.activity.rout;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.czfw.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;

/**
 * 播报设置：kv reportOption 每位一个选项('1' 开 / '0' 关)，结果 isAutoReport
 */
public class RoutReportOptions extends MyActivity implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "RoutReportOptions";

    private CheckBox[] optionCbs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_routreportoptions_v);
    }

    @Override
    public void initUi() {
        super.initUi();
        optionCbs = new CheckBox[]{(CheckBox) findViewById(R.id.report_auto_cb),
                (CheckBox) findViewById(R.id.report_road_cb),
                (CheckBox) findViewById(R.id.report_enter_cb),
                (CheckBox) findViewById(R.id.report_voice_cb)};
        String options = BaseApp.mApp.kv.getString("reportOption", "1111");
        // Any stored value that is not exactly four characters resets to all on, so charAt below
        // stays in range. For example, "1010" checks the first and third boxes and clears the
        // other two.
        if (options.length() != 4) {
            options = "1111";
        }
        for (int i = 0; i < 4; i++) {
            optionCbs[i].setChecked(options.charAt(i) == '1');
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        // Needs optionCbs from initUi. A setChecked call made before a listener is attached fires
        // nothing, so loading the saved values does not write them back.
        for (CheckBox cb : optionCbs) {
            cb.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("播报设置");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        StringBuilder options = new StringBuilder();
        for (CheckBox cb : optionCbs) {
            options.append(cb.isChecked() ? '1' : '0');
        }
        BaseApp.mApp.kv.put("reportOption", options.toString());
        BaseApp.mApp.kv.commit();
        Intent data = new Intent();
        // The result is set again on each toggle, so the caller gets the state at finish time: 1
        // if the first box is checked, else 0.
        data.putExtra("isAutoReport", optionCbs[0].isChecked() ? 1 : 0);
        setResult(RESULT_OK, data);
    }
}
