/*
 * Shows the road-condition screen with a voice navigation button. A tap starts RoutNavigation_lx
 * only when UserUtil.isUserLogin reports a logged-in user. initListener attaches the click handler
 * and initData sets the title, each after calling the MyActivity version.
 */
package com.fm1031.app.activity.rout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.czfw.app.R;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.util.UserUtil;

/**
 * 路况
 */
public class RoadConditionActivity extends MyActivity {
    public static final String TAG = "RoadConditionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_roadconditionactivity_v);
    }

    @Override
    public void initListener() {
        super.initListener();
        // Looked up by id, so the layout set in onCreate must contain voice_nav_btn; otherwise
        // findViewById returns null and this call throws NullPointerException.
        findViewById(R.id.voice_nav_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 语音导航需先登录 (未登录时打开登录界面)
                if (UserUtil.isUserLogin(RoadConditionActivity.this)) {
                    startActivity(new Intent(RoadConditionActivity.this, RoutNavigation_lx.class));
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("路况");
    }
}
