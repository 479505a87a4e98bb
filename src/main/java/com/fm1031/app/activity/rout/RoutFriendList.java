/*
 * Lists fellow drivers passed in the starting Intent in a plain one-line ListView. The optional
 * "title" extra becomes the header, and the "friendList" extra, a serialized ArrayList of
 * SameRoutFriend, fills the rows.
 */
package com.fm1031.app.activity.rout;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.czfw.app.R;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.util.StringUtil;

import java.util.ArrayList;

/**
 * 同路/偶遇车友列表
 */
public class RoutFriendList extends MyActivity {
    public static final String TAG = "RoutFriendList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_routfriendlist_v);
    }

    @Override
    public void initData() {
        super.initData();
        String title = getIntent().getStringExtra("title");
        // A missing or empty title extra falls back to the default header text.
        navTitleTv.setText(StringUtil.empty(title) ? "偶遇车友" : title);
        ArrayList<SameRoutFriend> friendList = (ArrayList<SameRoutFriend>) getIntent().getSerializableExtra("friendList");
        ArrayAdapter<String> nameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        // The null check in the loop condition lets the screen open without a friendList extra and
        // show an empty list. Only userName is shown, one row per entry, duplicates included.
        for (int i = 0; friendList != null && i < friendList.size(); i++) {
            nameAdapter.add(friendList.get(i).userName);
        }
        ((ListView) findViewById(R.id.content_lv)).setAdapter(nameAdapter);
    }
}
