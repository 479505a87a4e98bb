/*
 * Shows a post's content under a fixed title, taken from the serializable question extra; without
 * that extra the detail text keeps the layout's default.
 */
package com.fm1031.app.activity.faq;

import android.os.Bundle;
import android.widget.TextView;

import com.czfw.app.R;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.model.Question;

/**
 * 帖子详情
 */
public class NewAnswerDetail extends MyActivity {
	public static final String TAG = "NewAnswerDetail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_newanswerdetail_v);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("详情");
		Question question = (Question) getIntent().getSerializableExtra("question");
		if (question != null) {
			((TextView) findViewById(R.id.detail_tv)).setText(question.content);
		}
	}
}
