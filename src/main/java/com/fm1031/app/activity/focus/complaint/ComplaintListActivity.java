/*
 * Shows a paged list of complaints through ComplaintAdapter, with a header view and
 * pull-to-refresh. The first page loads from initData, and further pages load when the list asks
 * for the next one. Each reply is parsed as ProgramModel items and turned into ComplaintModel
 * items, one per returned element. Their fields and NoteViewModel are filled here, not from the
 * reply, so the reply only decides how many items a page has and whether more pages follow.
 */
package com.fm1031.app.activity.focus.complaint;

import android.os.Bundle;
import android.view.View;

import com.ahedy.app.http.AHttpParams;
import com.ahedy.app.http.NewGsonRequest;
import com.ahedy.app.image.ImageHelper;
import com.ahedy.app.view.LoadingFooter;
import com.ahedy.app.view.PageListView;
import com.czfw.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.activity.focus.ComplaintAdapter;
import com.fm1031.app.activity.focus.model.ComplaintModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.NoteViewModel;
import com.fm1031.app.model.ProgramModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.google.gson.reflect.TypeToken;
import com.zm.ahedy.AHttp;
import com.zm.ahedy.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComplaintListActivity extends AListActivity {

    public static final String TAG = ComplaintListActivity.class.getSimpleName();

    /**
     * These are values for the "type" extra; doGetBundleData stores that extra in type, which is 0
     * when the extra is absent.
     */
    public static final int TYPE_MY_FOLLOW = 1;

    public static final int TYPE_FOUR_S = 2;

    public static final int TYPE_CAR = 3;

    public static final int TYPE_INSURANCE = 4;

    private int type;

    private List<ComplaintModel> complaintList = new ArrayList<ComplaintModel>();

    /**
     * This is read from the "tagId" extra and is null when the extra is absent.
     */
    private String tagId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v3_list_usual_v);
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();

        type = getIntent().getIntExtra("type", 0);
        tagId = getIntent().getStringExtra("tagId");
    }

    @Override
    protected void setCurAdapter() {
        mAdapter = new ComplaintAdapter(this, complaintList);
    }

    @Override
    public void initListView() {
        setCurAdapter();
        setPreLoadNum();
        // The header is added before setAdapter, the order that older ListView versions require
        // for header views.
        mListView.addHeaderView(initCurHeadView());
        mListView.setAdapter(mAdapter);
        // The list's next-page callback is routed to loadNext.
        mListView.setLoadNextListener(new PageListView.OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                loadNext();
            }
        });
        mListView.setPreNum(PRE_AUOT_LOAD_NUM);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.ahedy_pcolor_one,
                R.color.ahedy_pcolor_two,
                R.color.ahedy_pcolor_three,
                R.color.ahedy_pcolor_foure);
    }

    @Override
    public void initData() {
        super.initData();
        // A title passed in takes priority; the generic title is used only when navTitleStr is
        // empty.
        if (StringUtil.empty(navTitleStr)) {
            navTitleTv.setText("列表");
        }
        navRightBtn.setVisibility(View.GONE);
        mListView.setDivider(null);
        loadFirst();
    }

    @Override
    protected void loadData(int next) {
        if (!mSwipeLayout.isRefreshing() && 1 == next) {
            mSwipeLayout.setRefreshing(true);
        }

        Log.e(TAG, "当前页码：" + next);

        HashMap<String, String> params = AHttpParams.getInstance();

        // The page size of 12 matches the threshold of 12 in the response listener that decides
        // whether more pages remain.
        params.put("numPerPage", "12");
        params.put("page", mPage + "");

        Log.d(TAG, " 获取xx列表参数:" + params.toString());
        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<ProgramModel>>>(
                1,
                "http://api.app.example:81/v33/Program/lists",
                new TypeToken<JsonHolder<ArrayList<ProgramModel>>>() {
                }, responseListener(),
                errorListener, params);
        getDataResponse.setShouldCache(false);
        getDataResponse.setTag(1001);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    private Response.Listener<JsonHolder<ArrayList<ProgramModel>>> responseListener() {
        // This is captured when the request is built: a reply to a page-1 request clears the list
        // before adding, and later pages append.
        final boolean isRefreshFromTop = 1 == mPage;
        return new Response.Listener<JsonHolder<ArrayList<ProgramModel>>>() {
            @Override
            public void onResponse(final JsonHolder<ArrayList<ProgramModel>> response) {
                // Only a non-null reply with state 200 changes the list; any other reply marks the
                // end without touching the list or mPage.
                if (response != null && response.state == 200) {
                    GlobalThreadManager.runInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isRefreshFromTop) {
                                complaintList.clear();
                            }

                            mPage++;

                            if (response.data != null && response.data.size() > 0) {
                                // Images cycle through this array by index, so the item at i = 5
                                // reuses the first image.
                                String[] pic = {"61F8A148828A33837F00C99AC36B6BB4.jpg", "904AAE77CEB71D95E66E8807A4DC2452.jpg", "9E26356A260835809DAFE02C153FFCEB.jpg", "1911010A7A172C9B2A5585C2CDE71266.jpg", "8492A1C09AFD0C62242CD484DE9B11E9.jpg"};
                                for (int i = 0; i < response.data.size(); i++) {
                                    ComplaintModel cm = new ComplaintModel();
                                    cm.username = "小柏林";
                                    cm.carImg = "";
                                    cm.toUserName = "福特4S店";
                                    cm.content = "前几天在福特4S店换的保险杠感觉是个二手的，请给我换个新的。";
                                    cm.commentCount = 5;

                                    NoteViewModel nvm = new NoteViewModel();
                                    nvm.id = 1;
                                    nvm.negativeNum = 11;
                                    nvm.optimisticNum = 20;
                                    // state goes 1, 2, 3, 4 as i goes from 0 to 3, and restarts at
                                    // 1 for i = 4.
                                    nvm.state = (i % 4) + 1;
                                    nvm.backgroud = ImageHelper.getThumbImageUrl(pic[i % pic.length]);

                                    cm.noteViewModel = nvm;
                                    complaintList.add(cm);
                                }
                            }
                            // Fewer than 12 items, or none, ends paging; 12 or more leaves the
                            // footer Idle for another load.
                            if (response.data == null || response.data.size() < 12) {
                                mListView.setState(LoadingFooter.State.TheEnd);
                            } else {
                                mListView.setState(LoadingFooter.State.Idle);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    mListView.setState(LoadingFooter.State.TheEnd);
                }
            }
        };
    }
}
