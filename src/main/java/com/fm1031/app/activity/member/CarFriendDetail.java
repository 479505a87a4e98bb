/*
 * Shows a car friend's ID and area from the intent extras under a fixed title.
 */
package com.fm1031.app.activity.member;

import android.os.Bundle;
import android.widget.TextView;

import com.czfw.app.R;
import com.fm1031.app.abase.MyActivity;

/**
 * 车友详情
 */
public class CarFriendDetail extends MyActivity {
    public static final String TAG = "CarFriendDetail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_carfrienddetail_v);
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("车友详情");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ((TextView) findViewById(R.id.detail_tv)).setText("车友ID：" + extras.get("car_friend_id")
                    + "\n地区：" + extras.get("address"));
        }
    }
}
