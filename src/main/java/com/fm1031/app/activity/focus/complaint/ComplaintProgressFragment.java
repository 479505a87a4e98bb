/*
 * Shows one complaint's processing progress as a paged list inside a host that sizes it by height.
 * loadData requests pages of Notice items into noticeList. responseListener clears that list on a
 * first-page reply, appends the rest, sets the footer state and reports the new list height to
 * mChangeHeightListener. ProgressAdapter takes only its row count from noticeList and lays each
 * row out as a timeline step. The first row carries pass and no-pass buttons. These open
 * showDialog, whose confirm button sends ratings or a cause through postResult, tagged with the
 * complaint id from the host activity's intent.
 */
package com.fm1031.app.activity.focus.complaint;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ahedy.app.http.AHttpParams;
import com.ahedy.app.http.NewGsonRequest;
import com.ahedy.app.view.LoadingFooter;
import com.czfw.app.R;
import com.fm1031.app.abase.NewAListFragment;
import com.fm1031.app.activity.focus.model.ComplaintModel;
import com.fm1031.app.activity.focus.model.ComplaintProgressModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Notice;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.fm1031.app.widget.ToastFactory;
import com.fm1031.widget.ViewUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.ahedy.AHttp;
import com.zm.ahedy.http.Response;
import com.zm.ahedy.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 处理进度
 */
public class ComplaintProgressFragment extends NewAListFragment implements View.OnClickListener {

    public final String TAG = "ComplaintProgressFragment";

    private MobileUser mobileUser = MobileUser.getInstance();

    /**
     * Sent as the "pagesize" parameter and compared with each reply's item count to decide whether
     * more pages remain.
     */
    private final int PAGE_SIZE = 15;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Shared by the response callback, which clears and fills it, and the adapter, which counts
     * it; an empty list is what makes showData start a fresh load.
     */
    private List<Notice> noticeList = new LinkedList<Notice>();

    /**
     * Set by the host; receives the measured list height after every load and whenever already
     * loaded data is shown again.
     */
    private ViewUtil.ChangeHeightListener mChangeHeightListener;

    public ComplaintProgressFragment() {
        options = ImageDisplayOptionFactory.getInstance(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "--------------onCreateView--------------");
        View layoutView = inflater.inflate(R.layout.v3_list_fg_usual_v, null);
        initUi(layoutView);
        // On first creation noticeList is still empty, so this starts the first page load.
        showData();
        return layoutView;
    }

    /**
     * 界面切换回从到当前界面加载数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView has built the list, so showData runs only once
        // isCreated is set.
        if (isCreated && isVisibleToUser) {
            showData();
        }

    }

    @Override
    public void showData() {
        super.showData();
        // Returning to a page that already holds data only remeasures the height instead of
        // reloading it.
        if (noticeList.size() == 0) {
            loadFirst();
        } else {
            changeListHeight();
        }
    }

    /**
     * 步骤二，设置列表视图参数 重载
     */
    @Override
    public void configListView() {
        super.configListView();
        // With no divider, rows touch each other, and the oval's negative margin on later rows
        // pulls them closer still.
        mListView.setDivider(null);
    }

    /**
     * 步骤三，设置当前Adapter 重载
     */
    @Override
    protected void setCurAdapter() {
        mAdapter = new ProgressAdapter();
    }

    /**
     * 步骤四， 设置预加载数量
     */
    @Override
    protected void setPreLoadNum() {
        PRE_AUOT_LOAD_NUM = 4;
    }

    /**
     * 步骤五，设置监听
     */
    @Override
    public void initListener() {
    }

    public void setChangeHeightListener(ViewUtil.ChangeHeightListener mChangeHeightListener) {
        this.mChangeHeightListener = mChangeHeightListener;
    }

    /**
     * next only decides whether the refresh spinner is shown; the page actually requested is the
     * mPage field, which the response callback advances.
     */
    @Override
    protected void loadData(int next) {
        /**
         * 关于无数据加载失败，界面显示点击加载的处理，如果列表是第一页就点击加载的情况，就需要显示刷新控件。
         */
        if (!mSwipeLayout.isRefreshing() && 1 == next) {
            mSwipeLayout.setRefreshing(true);
        }
        Log.e(TAG, "当前页码：" + next);
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("pagesize", PAGE_SIZE + "");
        params.put("page", mPage + "");
        Log.d(TAG, " 获取公告列表参数:" + params.toString());
        // responseListener() is called here, at send time, so it captures whether this request is
        // for page 1.
        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<Notice>>>(1, "http://api.app.example:81/v33/Announce/lists",
                new TypeToken<JsonHolder<ArrayList<Notice>>>() {
                }, responseListener(), errorListener, params);
        // Caching is off, so every page is fetched again from the server.
        getDataResponse.setShouldCache(false);
        getDataResponse.setTag(1001);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    private Response.Listener<JsonHolder<ArrayList<Notice>>> responseListener() {
        // Read once when the listener is built, not when the reply arrives, so later changes to
        // mPage do not affect how this reply is handled.
        final boolean isRefreshFromTop = 1 == mPage;
        return new Response.Listener<JsonHolder<ArrayList<Notice>>>() {
            @Override
            public void onResponse(final JsonHolder<ArrayList<Notice>> response) {
                // The list, adapter and footer are touched only on the UI thread.
                GlobalThreadManager.runInUiThread(new Runnable() {
                    public void run() {
                        // A page-1 reply replaces everything shown and stops the spinner; replies
                        // for later pages only append.
                        if (isRefreshFromTop) {
                            noticeList.clear();
                            mSwipeLayout.setRefreshing(false);
                        }
                        // The page advances even when the reply carries no items, so the next load
                        // asks for the following page.
                        mPage++;
                        if (response != null && response.data != null && response.data.size() != 0) {
                            noticeList.addAll(response.data);
                        }
                        // A page shorter than PAGE_SIZE, or none, is the last one.
                        mListView.setState(response != null && response.data != null && response.data.size() == PAGE_SIZE
                                ? LoadingFooter.State.Idle : LoadingFooter.State.TheEnd);
                        // The height is measured only after the adapter has been notified, so it
                        // covers the rows just added. For example, after two full pages of 15 it
                        // covers 30 rows.
                        mAdapter.notifyDataSetChanged();
                        changeListHeight();
                    }
                });

            }
        };
    }

    /**
     * <p>修改列表高度 </p>
     */
    private void changeListHeight() {
        // The height comes from ViewUtil measuring mListView; with no listener set the value is
        // simply dropped.
        int listViewHeight = ViewUtil.setListViewHeightBasedOnChildren1(mListView);
        if (mChangeHeightListener != null) {
            mChangeHeightListener.setHeight(listViewHeight);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Row count and items come straight from noticeList, and each item id is just its position.
     */
    public class ProgressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return noticeList.size();
        }

        @Override
        public Object getItem(int position) {
            return noticeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            final ViewHolder holder;

            // A new row view is inflated and its child lookups are cached in a ViewHolder only
            // when there is no recycled view to reuse.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.item_complaint_progress_v, null);
                holder = new ViewHolder();
                holder.content = (TextView) view.findViewById(R.id.content_tv);
                holder.time = (TextView) view.findViewById(R.id.time_tv);
                holder.ovalV = view.findViewById(R.id.oval_v);
                holder.topLineV = view.findViewById(R.id.top_line_v);
                holder.topOvalV = view.findViewById(R.id.progress_o_v);
                holder.passV = view.findViewById(R.id.pass_v);
                holder.noPassBtn = (Button) view.findViewById(R.id.no_pass_btn);
                holder.passBtn = (Button) view.findViewById(R.id.pass_btn);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // A fresh model is built for every row with a constant message and time, so all rows
            // show the same text whatever Notice sits at that position.
            final ComplaintProgressModel data = new ComplaintProgressModel();
            data.id = "" + position;
            data.name = "";
            data.content = "【系统消息】您好，你反应的问题正在处理之中！";
            data.time = "2015-11-11 11:11:11";
            // The oval's layout params are changed in place. Both branches below set the margins
            // and every toggled visibility, because a recycled view may come from either kind of
            // row.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.ovalV.getLayoutParams();
            // Row 0 is the top of the timeline, with no line above, the top oval shown and the
            // pass and no-pass buttons visible. Every other row gets a -5 dp bottom margin on its
            // oval and hides the buttons.
            if (position == 0) {
                layoutParams.setMargins(0, 0, 0, 0);
                holder.topLineV.setVisibility(View.INVISIBLE);
                holder.topOvalV.setVisibility(View.VISIBLE);

                holder.passV.setVisibility(View.VISIBLE);
                // A single listener serves both buttons and tells them apart by comparing the
                // clicked view with the ones cached in this row's holder.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.equals(holder.passBtn)) {
                            //通过
                            showDialog(true);
                        } else if (v.equals(holder.noPassBtn)) {
                            //不通过
                            showDialog(false);
                        }
                    }
                };
                holder.passBtn.setOnClickListener(listener);
                holder.noPassBtn.setOnClickListener(listener);
            } else {
                layoutParams.setMargins(0, 0, 0, ScreenUtil.dip2px(getActivity(), -5));
                holder.topOvalV.setVisibility(View.GONE);
                holder.topLineV.setVisibility(View.VISIBLE);

                holder.passV.setVisibility(View.GONE);
            }
            if (data != null) {
                holder.content.setText(data.content);
                holder.time.setText(data.time);
            }

            return view;
        }

        /**
         * Caches the row's child views so findViewById runs only when a row is first inflated.
         */
        private class ViewHolder {
            TextView content;
            TextView time;

            View ovalV;
            View topLineV;
            View topOvalV;

            View passV;
            Button noPassBtn;
            Button passBtn;

        }
    }

    /**
     * isPass picks between two dialogs built the same way. Each inflates its layout, shows it with
     * the complaint dialog style, and on confirm posts the result and dismisses itself.
     */
    private void showDialog(boolean isPass) {
        if (isPass) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_complaint_pass_v, null);
            final RatingBar speedRb = (RatingBar) view.findViewById(R.id.speed_rb);
            final RatingBar mannerRb = (RatingBar) view.findViewById(R.id.manner_rb);
            final RatingBar skillRb = (RatingBar) view.findViewById(R.id.skill_rb);
            TextView sureBtnTv = (TextView) view.findViewById(R.id.sure_btn_tv);
            final Dialog dialog = new Dialog(getActivity(), R.style.mk_complaint_dialog);
            dialog.getWindow().setContentView(view);
            dialog.show();
            sureBtnTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //发布通过结果
                    postPass(speedRb.getRating(), mannerRb.getRating(), skillRb.getRating());
                    dialog.dismiss();
                }
            });

        } else {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_complaint_no_pass_v, null);
            final EditText contentEt = (EditText) view.findViewById(R.id.cause_et);
            TextView postTv = (TextView) view.findViewById(R.id.post_tv);
            final Dialog dialog = new Dialog(getActivity(), R.style.mk_complaint_dialog);
            dialog.getWindow().setContentView(view);
            dialog.show();
            postTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //发布不通过结果
                    postNoPass(contentEt.getText().toString());
                    dialog.dismiss();
                }
            });
        }

    }

    /**
     * The cause is the only value added to the shared request parameters before postResult adds
     * the complaint id.
     */
    private void postNoPass(String cause) {
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("cause", cause);
        postResult("http://api.app.example:81/v33/Complaint/noPass", params);
    }

    /**
     * The ratings are sent as float strings; for example a rating of 4 is sent as "4.0" and 3.5 as
     * "3.5".
     */
    private void postPass(float speed, float manner, float skill) {
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("speed", speed + "");
        params.put("manner", manner + "");
        params.put("skill", skill + "");
        postResult("http://api.app.example:81/v33/Complaint/pass", params);
    }

    /**
     * 发布当前投诉的处理结果，并提示结果
     */
    private void postResult(String url, HashMap<String, String> params) {
        // The host activity is read once and captured, so both callbacks toast through the same
        // activity.
        final Activity activity = getActivity();
        ComplaintModel complaint = (ComplaintModel) activity.getIntent().getSerializableExtra("ComplaintModel");
        // If the host intent carries no "ComplaintModel", the request is sent without an "id"
        // parameter.
        if (complaint != null) {
            params.put("id", complaint.id);
        }
        Log.d(TAG, " 发布处理结果参数:" + params.toString());
        NewGsonRequest<JsonHolder<String>> postRequest = new NewGsonRequest<JsonHolder<String>>(1, url,
                new TypeToken<JsonHolder<String>>() {
                }, new Response.Listener<JsonHolder<String>>() {
            @Override
            public void onResponse(JsonHolder<String> response) {
                // Only a reply with state 200 counts as success. Otherwise the server's msg is
                // shown, or a generic failure text when the reply or its msg is empty.
                if (response != null && response.state == 200) {
                    ToastFactory.toast(activity, "提交成功", "success");
                } else {
                    ToastFactory.toast(activity, response == null || StringUtil.emptyAll(response.msg) ? "提交失败" : response.msg, "failed");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastFactory.toast(activity, "提交失败", "error");
            }
        }, params);
        // Caching is turned off for this submission request as well.
        postRequest.setShouldCache(false);
        AHttp.getRequestQueue().add(postRequest);
    }

}
