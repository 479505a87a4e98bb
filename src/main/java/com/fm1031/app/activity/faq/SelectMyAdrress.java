/*
 * Lets the user type a location and returns it as the address extra with RESULT_OK; an empty entry
 * shows a toast and keeps the screen open.
 */
package com.fm1031.app.activity.faq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.czfw.app.R;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.ToastFactory;

/**
 * 填写我的位置，返回 address
 */
public class SelectMyAdrress extends MyActivity {
	public static final String TAG = "SelectMyAdrress";

	private EditText addressEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_selectmyadrress_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		addressEt = (EditText) findViewById(R.id.address_et);
	}

	@Override
	public void initListener() {
		super.initListener();
		findViewById(R.id.address_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so input of only spaces counts as empty and the returned value
				// has no leading or trailing whitespace.
				String address = addressEt.getText().toString().trim();
				if (StringUtil.empty(address)) {
					ToastFactory.toast(SelectMyAdrress.this, "请输入位置", "info");
					return;
				}
				Intent data = new Intent();
				data.putExtra("address", address);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("我的位置");
	}
}
