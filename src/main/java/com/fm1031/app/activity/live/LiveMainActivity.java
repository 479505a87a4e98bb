/*
 * Shows the live-stream layout with its title set; all other setup comes from MyActivity's hooks.
 */
package com.fm1031.app.activity.live;

import android.os.Bundle;

import com.czfw.app.R;
import com.fm1031.app.abase.MyActivity;

/**
 * 直播
 */
public class LiveMainActivity extends MyActivity {
    public static final String TAG = "LiveMainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_livemainactivity_v);
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("直播");
    }
}
