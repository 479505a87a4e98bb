/*
 * Base screen for a paged list with pull-to-refresh. After the views are found, configListView and
 * initListView wire up the adapter, the header, the prefetch distance, the next-page callback and
 * the refresh colors. Subclasses supply setCurAdapter, setPreLoadNum, initCurHeadView and
 * loadData. loadFirst and loadNext both end in loadData with the page to fetch, and errorListener
 * stops the spinner and idles the footer when a request fails.
 */
package com.fm1031.app.abase;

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
 * 分页列表界面基类. initUi 之后依次 configListView, initListView; initData 之后若没有子类开始加载,
 * 则由此加载第一页
 */
public class AListActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener {

    protected PageListView mListView;
    protected SwipeRefreshLayout mSwipeLayout;
    protected BaseAdapter mAdapter;
    /** 下一次请求的页码 */
    protected int mPage = 1;
    /**
     * Default prefetch distance passed to the list; a subclass may change it in setPreLoadNum,
     * which runs before setPreNum reads it.
     */
    protected int PRE_AUOT_LOAD_NUM = 2;
    protected NewGsonRequest<?> getDataResponse;

    /** 请求失败: 停止刷新, 底部回到空闲以便重试 */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("AListActivity", "errorListener:" + error);
            mSwipeLayout.setRefreshing(false);
            // Back to Idle rather than TheEnd so a later scroll can retry; PageListView will not
            // ask again at the same item count until the user scrolls.
            mListView.setState(LoadingFooter.State.Idle);
        }
    };

    @Override
    public void initUi() {
        super.initUi();
        mListView = (PageListView) findViewById(R.id.list_lv);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
    }

    @Override
    void afterInitUi() {
        configListView();
        initListView();
    }

    @Override
    void afterInitData() {
        // 子类没有在 initData 中 loadFirst 时, 加载第一页
        if (mListView.getState() != LoadingFooter.State.Loading) {
            // Only when the footer is not already Loading, so a subclass that started loading in
            // initData does not cause a second request.
            loadFirst();
        }
    }

    public void configListView() {
    }

    protected void setCurAdapter() {
    }

    protected void setPreLoadNum() {
    }

    /**
     * The default header is an empty View; because initListView always adds a header, list
     * positions are shifted from adapter positions by the header count.
     */
    protected View initCurHeadView() {
        return new View(this);
    }

    public void initListView() {
        // Runs first so mAdapter is set before setAdapter; the header is also added before
        // setAdapter, as older Android releases require.
        setCurAdapter();
        setPreLoadNum();
        mListView.addHeaderView(initCurHeadView());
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
    }

    /** next 为页码, 1 即第一页 (子类按 mPage 请求, 并在返回时推进 mPage) */
    protected void loadData(int next) {
    }

    public void loadFirst() {
        // Resets to page 1 so later loadNext calls continue from the fresh first page once the
        // subclass advances mPage.
        mPage = 1;
        // Marks the footer Loading so neither afterInitData nor onScroll starts another load in
        // the meantime.
        mListView.setState(LoadingFooter.State.Loading);
        loadData(1);
    }

    public void loadNext() {
        // mPage is used as it stands; it only moves forward when the subclass advances it after a
        // page arrives.
        loadData(mPage);
    }

    @Override
    public void onRefresh() {
        loadFirst();
    }
}
