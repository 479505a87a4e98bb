/*
 * An activity that fetches a list of car series, shows each by name, and returns the tapped entry
 * to its caller as a Serializable extra. initUi creates the empty adapter that the response in
 * initData fills on the main thread. seriesList and the adapter rows must stay in the same order,
 * because a tap's position indexes seriesList.
 */
package com.fm1031.app.widget.carbrand;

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
import com.google.gson.reflect.TypeToken;
import com.zm.ahedy.AHttp;
import com.zm.ahedy.http.Response;

import java.util.ArrayList;

/**
 * 选择车系，返回 CarSelect
 */
public class CarBrand extends MyActivity {
    public static final String TAG = "CarBrand";

    private ListView seriesLv;
    private ArrayAdapter<String> nameAdapter;
    /**
     * Replaced by the parsed response; entry i here is row i in nameAdapter, and the click handler
     * depends on that.
     */
    private ArrayList<CarSelect> seriesList = new ArrayList<CarSelect>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_carbrand_v);
    }

    @Override
    public void initUi() {
        super.initUi();
        seriesLv = (ListView) findViewById(R.id.content_lv);
        // Created empty; rows are added only when the series request succeeds.
        nameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        seriesLv.setAdapter(nameAdapter);
    }

    @Override
    public void initListener() {
        super.initListener();
        seriesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // Stored under the key CarSelect as a Serializable, so the receiving side must
                // read it with the same key.
                data.putExtra("CarSelect", seriesList.get(position));
                // RESULT_OK lets the starting activity tell a choice apart from a back press,
                // which returns RESULT_CANCELED.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("选择车型");
        // Method 1 makes the queue send a POST. With a null error listener, Request.deliverError
        // does nothing, so a failed fetch leaves the list empty.
        NewGsonRequest<JsonHolder<ArrayList<CarSelect>>> request = new NewGsonRequest<JsonHolder<ArrayList<CarSelect>>>(
                1, "http://api.carservice.example:81/v33/Car/series",
                new TypeToken<JsonHolder<ArrayList<CarSelect>>>() {
                }, new Response.Listener<JsonHolder<ArrayList<CarSelect>>>() {
            @Override
            public void onResponse(JsonHolder<ArrayList<CarSelect>> response) {
                // Only a non-null holder with state 200 and non-null data fills the list; any
                // other reply leaves the current rows as they are.
                if (response != null && response.state == 200 && response.data != null) {
                    seriesList = response.data;
                    // Clearing before adding keeps the rows aligned with seriesList if data is
                    // loaded again.
                    nameAdapter.clear();
                    for (CarSelect car : seriesList) {
                        nameAdapter.add(car.Brand_Series);
                    }
                }
            }
        }, null, AHttpParams.getInstance());
        // RequestQueue passes this flag to setUseCaches on the connection.
        request.setShouldCache(false);
        // The shared queue runs the request on a background thread and calls onResponse on the
        // main thread.
        AHttp.getRequestQueue().add(request);
    }
}
