/*
 * Skeleton for a paged list with pull-to-refresh. initUi binds list_lv and swipe_ly from the
 * subclass's root view, lets subclass hooks configure the list and supply mAdapter, then routes
 * swipe refreshes to loadFirst and the list's near-end callback to loadNext, both ending in the
 * subclass's loadData. errorListener is a ready-made failure handler that stops the spinner and
 * returns the footer to idle.
 */
package com.fm1031.app.abase;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.BaseAdapter;

import com.ahedy.app.http.NewGsonRequest;
import com.ahedy.app.view.LoadingFooter;
import com.ahedy.app.view.PageListView;
import com.czfw.app.R;
import com.fm1031.app.util.Log;
import com.zm.ahedy.http.Response;
import com.zm.ahedy.http.VolleyError;

/**
 * 分页列表 fragment 基类; 子类在 onCreateView 中调用 initUi(root), 自行 loadFirst
 */
public class NewAListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    protected PageListView mListView;
    protected SwipeRefreshLayout mSwipeLayout;
    protected BaseAdapter mAdapter;
    /**
     * Reset to 1 by loadFirst and changed nowhere else in this class, so loadNext requests
     * whatever page a subclass has left here.
     */
    protected int mPage = 1;
    protected int PRE_AUOT_LOAD_NUM = 2;
    protected NewGsonRequest<?> getDataResponse;
    /** initUi 已执行 */
    public boolean isCreated;

    /**
     * Touches mSwipeLayout and mListView, so it only works once initUi has run.
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("NewAListFragment", "errorListener:" + error);
            mSwipeLayout.setRefreshing(false);
            mListView.setState(LoadingFooter.State.Idle);
        }
    };

    public void initUi(View root) {
        mListView = (PageListView) root.findViewById(R.id.list_lv);
        mSwipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_ly);
        configListView();
        // Must assign mAdapter before setAdapter below, or the list gets a null adapter.
        setCurAdapter();
        // Runs before setPreNum so a subclass can change PRE_AUOT_LOAD_NUM here.
        setPreLoadNum();
        mListView.setAdapter(mAdapter);
        mListView.setLoadNextListener(new PageListView.OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                loadNext();
            }
        });
        mListView.setPreNum(PRE_AUOT_LOAD_NUM);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.ahedy_pcolor_one, R.color.ahedy_pcolor_two,
                R.color.ahedy_pcolor_three, R.color.ahedy_pcolor_foure);
        initListener();
        isCreated = true;
    }

    public void showData() {
    }

    public void configListView() {
    }

    protected void setCurAdapter() {
    }

    protected void setPreLoadNum() {
    }

    public void initListener() {
    }

    protected void loadData(int next) {
    }

    public void loadFirst() {
        mPage = 1;
        loadData(1);
    }

    public void loadNext() {
        loadData(mPage);
    }

    @Override
    public void onRefresh() {
        loadFirst();
    }
}
