/*
 * Fetches the host list from the server when the screen starts, shows each entry's name in a plain
 * list, and on a tap returns the matching PubToObjectItem as pub_2_info and closes. compereList
 * and the adapter are filled together in the response handler, so list position i always maps to
 * compereList.get(i).
 */
package com.fm1031.app.activity.faq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ahedy.app.http.AHttpParams;
import com.ahedy.app.http.NewGsonRequest;
import com.czfw.app.R;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.PubToObjectItem;
import com.google.gson.reflect.TypeToken;
import com.zm.ahedy.AHttp;
import com.zm.ahedy.http.Response;

import java.util.ArrayList;

/**
 * 选择主持人，返回 pub_2_info
 */
public class CompereList extends MyActivity {
	public static final String TAG = "CompereList";

	private ListView compereLv;
	private ArrayAdapter<String> nameAdapter;
	/**
	 * Empty until a good response arrives; while empty the list shows no rows, so no click can
	 * index into it.
	 */
	private ArrayList<PubToObjectItem> compereList = new ArrayList<PubToObjectItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_comperelist_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		compereLv = (ListView) findViewById(R.id.content_lv);
		nameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		compereLv.setAdapter(nameAdapter);
	}

	@Override
	public void initListener() {
		super.initListener();
		compereLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("pub_2_info", compereList.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("选择主持人");
		NewGsonRequest<JsonHolder<ArrayList<PubToObjectItem>>> request = new NewGsonRequest<JsonHolder<ArrayList<PubToObjectItem>>>(
				1, "http://api.radio.example:81/v33/Program/compere",
				new TypeToken<JsonHolder<ArrayList<PubToObjectItem>>>() {
				}, new Response.Listener<JsonHolder<ArrayList<PubToObjectItem>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<PubToObjectItem>> response) {
				// A null body, a state other than 200 or null data leaves the current list
				// untouched.
				if (response != null && response.state == 200 && response.data != null) {
					compereList = response.data;
					// Clearing before adding keeps adapter rows in step with the new compereList.
					nameAdapter.clear();
					for (PubToObjectItem item : compereList) {
						nameAdapter.add(item.name);
					}
				}
			}
		}, null, AHttpParams.getInstance());
		// Caching is off, so each opening asks the server again.
		request.setShouldCache(false);
		AHttp.getRequestQueue().add(request);
	}
}
