/*
 * Shows a paged list of programs under a header card for the current program, inside the
 * swipe-to-refresh list set up by the AListActivity base. Each page request posts to the program
 * list endpoint. A successful reply hands the rows to mHandler as LIST_LOADED. setListData then
 * merges them into programsList and advances mPage. When the page was the first, it also starts
 * the header request, whose result arrives as HEAD_LOADED and is drawn by setHeadData. Tapping a
 * row opens that program's topic list, tapping the header opens program detail, and back presses
 * go to ExitDoubleClick.
 */
package com.fm1031.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ahedy.app.http.AHttpParams;
import com.ahedy.app.http.NewGsonRequest;
import com.ahedy.app.image.ImageHelper;
import com.ahedy.app.image.NewImageHelper;
import com.ahedy.app.view.LoadingFooter;
import com.ahedy.app.view.PageListView;
import com.czfw.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.activity.program.ProgramDetail;
import com.fm1031.app.activity.rout.RoadConditionActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.ProgramModel;
import com.fm1031.app.util.ExitDoubleClick;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.recycleview.OnCardViewClick;
import com.google.gson.reflect.TypeToken;
import com.zm.ahedy.AHttp;
import com.zm.ahedy.http.Response;
import com.zm.ahedy.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class FirstActivity extends AListActivity implements View.OnClickListener {
    public static final String TAG = FirstActivity.class.getSimpleName();
    /**
     * Message codes for mHandler; network callbacks send these instead of touching views, so the
     * view updates run in handleMessage.
     */
    public static final int HEAD_LOADED = 101;// 顶部节目信息加载完成
    public static final int LIST_LOADED = 102;// 节目列表加载完成
    private HeadViewHolder myHead;// 头部
    private ProgramModel mProgramModel;// 节目对象
    /**
     * Latest page from the list request, written in the response callback and read by setListData;
     * each response replaces it rather than merging.
     */
    private List<ProgramModel> getData;
    /**
     * All rows shown so far, backing ProgramLvAdapter; it is cleared when page 1 is processed and
     * appended to for later pages.
     */
    private List<ProgramModel> programsList = new LinkedList<>();
    private OnCardViewClick onCardViewClick = new OnCardViewClick() {
        @Override
        public void onClick(View view, int locaton) {
            // Ignores taps whose position is outside the list or whose program id is 0, so such
            // rows open nothing.
            if (locaton < 0 || programsList.size() <= locaton || programsList.get(locaton).id == 0)
                return;
            Intent intent = new Intent(FirstActivity.this, ProgramTopicListActivity.class);
            intent.putExtra("ProgramModel", programsList.get(locaton));
            startActivity(intent);
        }
    };
    /**
     * Created with no Looper argument, so it binds to the looper of the thread constructing the
     * activity, which is the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HEAD_LOADED:
                    setHeadData();// 头部节目信息
                    break;
                case LIST_LOADED:
                    setListData();// 列表
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_list_usual_v);
    }

    @Override
    protected View initCurHeadView() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_first_head_v, null);
        myHead = new HeadViewHolder(view);
        return view;
    }

    @Override
    public void configListView() {
        super.configListView();
        // setPadding takes raw pixels, so the 100 bottom gap is not scaled by screen density.
        mListView.setPadding(0, 0, 0, 100);
    }

    @Override
    protected void setCurAdapter() {
        mAdapter = new ProgramLvAdapter();
    }

    @Override
    public void initData() {
        super.initData();// 必须
        // The title text and its tap-through to road conditions apply only when the base class has
        // no title set.
        if (StringUtil.empty(navTitleStr)) {
            navTitleTv.setText(getString(R.string.first_name));
            navTitleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("devtag", "first activity title clicked");
                    Intent intent = new Intent(FirstActivity.this, RoadConditionActivity.class);
                    startActivity(intent);
                }
            });
        }
        navLeftBtn.setVisibility(View.GONE);
        navRightBtn.setVisibility(View.GONE);
        mListView.setDivider(null);
        loadFirst();// 不能省略
    }

    /**
     * 初始化头部当前节目
     */
    private void initHeadData() {
        // The progress bar shown here is hidden again in setHeadData, which runs after a state-200
        // reply and after a network error.
        myHead.proBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = AHttpParams.getInstance();
        Log.d(TAG, " 获取当前节目参数:" + params.toString());
        // 1 = POST
        NewGsonRequest<?> requestHeadData = new NewGsonRequest<JsonHolder<ProgramModel>>(1,
                "http://api.radio-app.example:81/v33/Program/Index",
                new TypeToken<JsonHolder<ProgramModel>>() {
                }, new Response.Listener<JsonHolder<ProgramModel>>() {
            @Override
            public void onResponse(JsonHolder<ProgramModel> response) {
                // A null reply or a state other than 200 sends no message, so the header keeps its
                // previous content.
                if (null != response && response.state == 200) {
                    mProgramModel = response.data;
                    mHandler.sendEmptyMessage(HEAD_LOADED);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On error the old mProgramModel is kept; if none was ever loaded it is null, and
                // setHeadData hides the header card.
                mHandler.sendEmptyMessage(HEAD_LOADED);
            }
        }, params);
        // Caching is off so each refresh reaches the server; both requests in this class carry tag
        // 1001.
        requestHeadData.setShouldCache(false);
        requestHeadData.setTag(1001);
        AHttp.getRequestQueue().add(requestHeadData);
    }

    @Override
    public void initListView() {
        setCurAdapter();
        setPreLoadNum();
        // initCurHeadView also creates myHead, which initListener and setHeadData dereference.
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
        mSwipeLayout.setColorSchemeResources(R.color.ahedy_pcolor_one, R.color.ahedy_pcolor_two, R.color.ahedy_pcolor_three, R.color.ahedy_pcolor_foure);
    }

    @Override
    public void initListener() {
        super.initListener();
        myHead.headDataV.setOnClickListener(this);
        myHead.headsdv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_data_v:
            case R.id.head_sdv:
                // Both header views open program detail with the current mProgramModel, which is
                // null if no header reply has succeeded yet.
                Intent intent = new Intent(this, ProgramDetail.class);
                intent.putExtra("ProgramModel", mProgramModel);
                startActivity(intent);
                break;
        }
    }

    /**
     * 节目列表
     *
     * @param next
     */
    @Override
    protected void loadData(int next) {
        // Only a first-page load shows the swipe spinner, and only if a pull-to-refresh has not
        // already shown it.
        if (!mSwipeLayout.isRefreshing() && 1 == next) {
            mSwipeLayout.setRefreshing(true);
        }
        Log.e(TAG, "当前页码：" + next);
        HashMap<String, String> params = AHttpParams.getInstance();
        // The page size of 12 must match the size check in setListData, which treats a shorter
        // page as the last one.
        params.put("numPerPage", "12");
        // The page sent is mPage, not next; setListData advances mPage after each successful
        // reply.
        params.put("page", "" + mPage);
        Log.d(TAG, " 获取公告列表参数:" + params.toString());
        // 1 = POST
        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<ProgramModel>>>(
                1, "http://api.radio-app.example:81/v33/Program/lists",
                new TypeToken<JsonHolder<ArrayList<ProgramModel>>>() {
                }, responseListener(),
                errorListener, params);
        getDataResponse.setShouldCache(false);
        getDataResponse.setTag(1001);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    private Response.Listener<JsonHolder<ArrayList<ProgramModel>>> responseListener() {
        // Whether the request was for the first page is fixed when the listener is built, before
        // mPage changes.
        boolean isRefreshFromTop = false;
        if (1 == mPage) {
            isRefreshFromTop = true;
        }
        final boolean isRefresh = isRefreshFromTop;
        return new Response.Listener<JsonHolder<ArrayList<ProgramModel>>>() {
            @Override
            public void onResponse(JsonHolder<ArrayList<ProgramModel>> response) {
                // A null or non-200 reply sets the footer to the end state and leaves programsList
                // untouched.
                if (null == response || response.state != 200) {
                    mListView.setState(LoadingFooter.State.TheEnd);
                    return;
                }
                // The rows pass through the getData field and are merged on the UI thread by
                // setListData.
                getData = response.data;
                mHandler.sendEmptyMessage(LIST_LOADED);
            }
        };
    }

    /**
     * 设置头部数据
     */
    private void setHeadData() {
        if (null != mProgramModel) {
            if (!StringUtil.emptyAll(mProgramModel.background)) {
                myHead.headBgIv.setImageURI(Uri.parse(ImageHelper.getThumbImageUrl(mProgramModel.background)));
            } else {
                // 默认背景图
                mProgramModel.background = "61F8A148828A33837F00C99AC36B6BB4.jpg";
                myHead.headBgIv.setImageURI(Uri.parse(ImageHelper.getThumbImageUrl(mProgramModel.background)));
            }
            if (!StringUtil.empty(mProgramModel.pic)) {
                myHead.headsdv.setImageURI(Uri.parse(ImageHelper.getCompereHeadThumb(mProgramModel.pic)));
            } else {
                // Resource id 0 clears the avatar when there is no picture.
                myHead.headsdv.setImageResource(0);
            }
            myHead.programnametv.setText(mProgramModel.name);
            myHead.topicaltv.setText(mProgramModel.content);
            if (null != mProgramModel.emcee && mProgramModel.emcee.size() > 0) {
                // 主持人名字
                StringBuilder sb = new StringBuilder("主持人：");
                for (int i = 0; i < mProgramModel.emcee.size(); i++) {
                    if (i > 0) {
                        sb.append(" ");
                    }
                    sb.append(mProgramModel.emcee.get(i).userName);
                }
                myHead.emceestv.setText(sb.toString());
            } else {
                myHead.emceestv.setText("主持人：");
            }
            // count is made a string because setText(int) would treat it as a string resource id.
            myHead.replycounttv.setText(mProgramModel.count + "");
            myHead.headDataV.setVisibility(View.VISIBLE);
        } else {
            myHead.headDataV.setVisibility(View.GONE);
        }
        // Whatever the header outcome, the refresh spinner and header progress bar stop and the
        // list is made visible.
        mSwipeLayout.setRefreshing(false);
        myHead.proBar.setVisibility(View.GONE);
        if (mListView.getVisibility() != View.VISIBLE) {
            mListView.setVisibility(View.VISIBLE);
        }
    }

    private void setListData() {
        boolean isRefreshFromTop = false;
        if (1 == mPage) {
            isRefreshFromTop = true;
        }
        // A first-page result also reloads the header and clears old rows, so a refresh replaces
        // the list instead of appending to it.
        if (isRefreshFromTop) {
            initHeadData();
            programsList.clear();
        }

        // mPage advances before the checks, so the next loadData asks for the following page; e.g.
        // page 1 with 12 rows leaves mPage 2 and the footer Idle, and a later page with 5 rows
        // sets TheEnd.
        mPage++;
        if (getData != null && getData.size() > 0) {
            programsList.addAll(getData);
        }
        // No rows, or fewer than 12, means there is no further page.
        if (getData == null || getData.size() < 12) {
            mListView.setState(LoadingFooter.State.TheEnd);
        } else {
            mListView.setState(LoadingFooter.State.Idle);
        }
        mAdapter.notifyDataSetChanged();
    }

    private class HeadViewHolder {
        private final View root;
        private ImageView headBgIv;
        private final ProgressBar proBar;
        private final View headDataV;
        private final SimpleDraweeView headsdv;
        private final TextView programnametv, programstatetv, topicaltv, emceestv, replycounttv;

        public HeadViewHolder(View root) {
            headBgIv = (ImageView) root.findViewById(R.id.head_bg_sdv);
            proBar = (ProgressBar) root.findViewById(R.id.pro_bar);
            headDataV = root.findViewById(R.id.head_data_v);
            headsdv = (SimpleDraweeView) root.findViewById(R.id.head_sdv);
            programnametv = (TextView) root.findViewById(R.id.program_name_tv);
            programstatetv = (TextView) root.findViewById(R.id.program_state_tv);
            topicaltv = (TextView) root.findViewById(R.id.topical_tv);
            emceestv = (TextView) root.findViewById(R.id.emcees_tv);
            replycounttv = (TextView) root.findViewById(R.id.reply_count_tv);
            this.root = root;
        }
    }


    public class ProgramLvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return programsList.size();
        }

        @Override
        public Object getItem(int position) {
            return programsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when rows are cleared on refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder itemHolder;
            // A new row is inflated only when convertView is null; its ViewHolder is kept in the
            // tag so recycled rows skip findViewById.
            if (null == convertView) {
                view = getLayoutInflater().inflate(R.layout.item_radio_programs, null);
                itemHolder = new ViewHolder(view);
                view.setTag(itemHolder);
            } else {
                itemHolder = (ViewHolder) view.getTag();
            }
            final ProgramModel data = programsList.get(position);

            if (data != null) {
                if (!StringUtil.empty(data.name)) {
                    itemHolder.nametv.setText(data.name);
                } else {
                    itemHolder.nametv.setText("");
                }
                itemHolder.headsdv.setImageURI(Uri.parse(NewImageHelper.getPicUrl(data.pic)));
                // favor is made a string for the same reason as count in setHeadData.
                itemHolder.pgmCountTv.setText(data.favor+"");
                itemHolder.introducetv.setText(data.introduce);
                if (null != onCardViewClick) {
                    // The listener is reset on every bind, so a recycled row reports its current
                    // position to onCardViewClick.
                    itemHolder.cv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCardViewClick.onClick(v, position);
                        }
                    });
                }
            }
            return view;
        }

        public class ViewHolder {
            public final View root;
            public final CardView cv;
            public final SimpleDraweeView headsdv;
            public final TextView nametv,pgmCountTv, introducetv;

            public ViewHolder(View root) {
                cv = (CardView) root.findViewById(R.id.cv_cv);
                headsdv = (SimpleDraweeView) root.findViewById(R.id.sdv_pgm_cover);
                nametv = (TextView) root.findViewById(R.id.tv_pgm_name);
                pgmCountTv = (TextView) root.findViewById(R.id.tv_faq_count);
                introducetv = (TextView) root.findViewById(R.id.tv_introduce);
                this.root = root;
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back presses are consumed here and passed to ExitDoubleClick with 2500 and no callback;
        // returning true keeps the default back handling from running.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ExitDoubleClick.getInstance(this).doDoubleClick(2500, null);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
