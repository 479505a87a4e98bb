/*
 * Shows a paged list of complaint cards under a header of shortcuts, built on the paging,
 * pull-to-refresh and footer machinery that AListActivity supplies. loadData posts a page request,
 * and responseListener turns each reply into rows on the UI thread, advances mPage and sets the
 * footer to Idle or TheEnd. Header clicks open store lists, the user's car or 4S store, or
 * followed complaints, and some of them check login first. When a car is picked, the user profile
 * is updated through ModifyUserInfoHelper, and mHandler reports any failure. A back press must be
 * repeated to leave.
 */
package com.fm1031.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ahedy.app.http.AHttpParams;
import com.ahedy.app.http.NewGsonRequest;
import com.ahedy.app.image.ImageHelper;
import com.ahedy.app.view.LoadingFooter;
import com.ahedy.app.view.PageListView;
import com.czfw.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.activity.focus.ComplaintAdapter;
import com.fm1031.app.activity.focus.ComplaintCarDetailsActivity;
import com.fm1031.app.activity.focus.FocusStoreDetailsActivity;
import com.fm1031.app.activity.focus.StoreConfig;
import com.fm1031.app.activity.focus.StoreListActivity;
import com.fm1031.app.activity.focus.StoreSearchListActivity;
import com.fm1031.app.activity.focus.complaint.ComplaintListActivity;
import com.fm1031.app.activity.focus.complaint.PubComplaint;
import com.fm1031.app.activity.focus.model.ComplaintModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.NoteViewModel;
import com.fm1031.app.model.ProgramModel;
import com.fm1031.app.model.StoreModel;
import com.fm1031.app.model.User;
import com.fm1031.app.util.ExitDoubleClick;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ModifyUserInfoHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.fm1031.app.widget.ToastFactory;
import com.fm1031.app.widget.carbrand.CarBrand;
import com.fm1031.app.widget.carbrand.CarSelect;
import com.google.gson.reflect.TypeToken;
import com.zm.ahedy.AHttp;
import com.zm.ahedy.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HzHomeActivity extends AListActivity implements View.OnClickListener {
    public static final String TAG = HzHomeActivity.class.getSimpleName();
    /**
     * ComplaintAdapter reads this same list instance, so every change must be followed by
     * mAdapter.notifyDataSetChanged(). A page-1 reply clears it and later replies append to it.
     */
    private List<ComplaintModel> complaintList = new ArrayList<ComplaintModel>();// 投诉列表
    /**
     * Refreshed from MobileUser.getInstance() in setHeadData, the car-type click and
     * onActivityResult. The 4S-store click reads it before refreshing, so it depends on one of
     * those having run.
     */
    private User mobileUser;
    private HeadViewHolder myHead;
    public static final int HEAD_LOADED = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_list_usual_v);
    }

    @Override
    protected View initCurHeadView() {
        // Inflated with no parent because initListView attaches it with addHeaderView rather than
        // to a layout.
        View view = LayoutInflater.from(this).inflate(R.layout.v_hz_home_head_v, null);
        // initListener dereferences myHead's views, so it depends on this having run first.
        myHead = new HeadViewHolder(view);
        return view;
    }

    @Override
    public void configListView() {
        super.configListView();
        mListView.setPadding(0, 0, 0, 100);
    }

    @Override
    protected void setCurAdapter() {

        // The adapter wraps complaintList itself, so it must not be swapped for a new list later.
        mAdapter = new ComplaintAdapter(this, complaintList);
    }

    @Override
    public void initData() {
        super.initData();
        // The default title is used only when no title string was supplied.
        if (StringUtil.empty(navTitleStr)) {
            navTitleTv.setText("聚焦");
        }
        navLeftBtn.setVisibility(View.GONE);
        // getDimension already returns pixels, so the PX unit keeps the size from being scaled a
        // second time.
        navRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.top_nav_size));
        navRightBtn.setText("我要投诉");
        navRightBtn.setTextColor(getResources().getColor(R.color.v3_font_red));

        mListView.setDivider(null);
        // The user is loaded before the first page so that header clicks find mobileUser set.
        setHeadData();
        loadFirst();
    }

    private void setHeadData() {
        UserUtil.initUser();
        mobileUser = MobileUser.getInstance();

    }

    @Override
    public void initListView() {
        // The adapter must exist before setAdapter below, and the header is attached before the
        // adapter is set.
        setCurAdapter();
        setPreLoadNum();
        mListView.addHeaderView(initCurHeadView());
        mListView.setAdapter(mAdapter);
        // When the list reaches its footer, it asks for the next page through loadNext.
        mListView.setLoadNextListener(new PageListView.OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                loadNext();
            }
        });
        mListView.setPreNum(PRE_AUOT_LOAD_NUM);
        // 下拉刷新
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.ahedy_pcolor_one, R.color.ahedy_pcolor_two,
                R.color.ahedy_pcolor_three, R.color.ahedy_pcolor_foure);
    }

    @Override
    public void initListener() {
        super.initListener();
        myHead.fourSv.setOnClickListener(this);
        myHead.insuranceV.setOnClickListener(this);
        myHead.myCarTypeTv.setOnClickListener(this);
        myHead.myFourSv.setOnClickListener(this);
        myHead.myAttentionV.setOnClickListener(this);
    }

    @Override
    protected void rightBtnClick(View v) {
        super.rightBtnClick(v);
        // If the user is not logged in, nothing further happens here.
        if (UserUtil.isUserLogin(this)) {
            Intent intent = new Intent(this, PubComplaint.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.four_s_v:
                Intent intent = new Intent(this, StoreListActivity.class);
                intent.putExtra("storeType", StoreConfig.STORE_FOUR_S);
                startActivity(intent);
                break;
            case R.id.insurance_v:
                Intent intentIn = new Intent(this, StoreListActivity.class);
                intentIn.putExtra("storeType", StoreConfig.STORE_INSURANCE);
                startActivity(intentIn);

                break;
            case R.id.my_car_type_tv:
                // The user is reloaded so a brand chosen since the last load is seen.
                if (UserUtil.isUserLogin(this)) {
                    UserUtil.initUser();
                    mobileUser = MobileUser.getInstance();
                    if (StringUtil.empty(mobileUser.Brand_Series_code)) {
                        Intent brandIntent = new Intent(this, CarBrand.class);
                        // Request code 5 is the only one onActivityResult handles, where the
                        // picked car is saved to the profile.
                        startActivityForResult(brandIntent, 5);
                    } else {
                        Intent carDetailIntent = new Intent(this, ComplaintCarDetailsActivity.class);
                        // The stored series code and name identify the car to the details screen,
                        // and isSelf marks it as the user's own.
                        carDetailIntent.putExtra("code", mobileUser.Brand_Series_code);
                        carDetailIntent.putExtra("name", mobileUser.Brand_Series);
                        carDetailIntent.putExtra("isSelf", true);
                        startActivity(carDetailIntent);
                    }
                }
                break;
            case R.id.my_four_s_v:
                if (UserUtil.isUserLogin(this)) {
                    // This uses mobileUser as last loaded; it is not reloaded first as in the
                    // car-type case.
                    if (StringUtil.empty(mobileUser.Brand_Series_code)) {
                        Intent storeSearchIntent = new Intent(this, StoreSearchListActivity.class);
                        storeSearchIntent.putExtra("storeType", StoreConfig.STORE_FOUR_S);
                        // Request code 1 has no case in onActivityResult, so that screen's result
                        // is ignored.
                        startActivityForResult(storeSearchIntent, 1);
                    } else {
                        mobileUser = MobileUser.getInstance();
                        Intent storeDetailIntent = new Intent(this, FocusStoreDetailsActivity.class);
                        StoreModel storeModel = new StoreModel();
                        storeModel.id = "11";
                        storeModel.businessName = "示例汽车服务店";
                        storeModel.storeType = StoreConfig.STORE_FOUR_S;
                        storeDetailIntent.putExtra("storeModel", storeModel);
                        storeDetailIntent.putExtra("isSelf", true);
                        startActivity(storeDetailIntent);
                    }
                }
                break;
            case R.id.my_attention_v:
                // An empty id is passed with storeType 1 and the title for the followed list.
                Intent my_intent = new Intent(this, ComplaintListActivity.class);
                my_intent.putExtra("id", "");
                my_intent.putExtra("nav_title_str", "我的关注");
                my_intent.putExtra("storeType", 1);
                startActivity(my_intent);
                break;
            default:
                break;
        }

    }

    @Override
    protected void loadData(final int next) {
        // The spinner is shown only for page 1, and only when it is not already running from a
        // pull.
        if (!mSwipeLayout.isRefreshing() && 1 == next) {
            mSwipeLayout.setRefreshing(true);
        }
        Log.e(TAG, "当前页码：" + next);
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("numPerPage", "12");
        // The page sent is the mPage field, not the next argument; mPage moves forward only on a
        // successful reply.
        params.put("page", "" + mPage);
        Log.d(TAG, " 获取xx列表参数:" + params.toString());
        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<ProgramModel>>>(1,
                "http://api.carservice.example:81/v33/Program/lists", new TypeToken<JsonHolder<ArrayList<ProgramModel>>>() {
                }, responseListener(), errorListener, params);
        // With caching off, each page is fetched from the server again.
        getDataResponse.setShouldCache(false);
        getDataResponse.setTag(1001);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    private Response.Listener<JsonHolder<ArrayList<ProgramModel>>> responseListener() {
        // Captured when the request is built, so a reply to a page-1 request clears the list even
        // if mPage has changed since.
        final boolean isRefreshFromTop = (1 == mPage);
        return new Response.Listener<JsonHolder<ArrayList<ProgramModel>>>() {
            @Override
            public void onResponse(final JsonHolder<ArrayList<ProgramModel>> response) {

                // On a null or non-200 reply the footer stops further loading, and the list and
                // mPage stay unchanged.
                if (null == response || 200 != response.state) {
                    mListView.setState(LoadingFooter.State.TheEnd);
                    return;
                }

                // List changes and notify are posted to the UI thread, so the adapter never sees
                // the list change off it.
                GlobalThreadManager.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isRefreshFromTop) {
                            complaintList.clear();
                        }
                        // mPage advances even when the page comes back empty.
                        mPage++;
                        if (null != response.data && response.data.size() > 0) {
                            String[] pic = {"61F8A148828A33837F00C99AC36B6BB4.jpg","904AAE77CEB71D95E66E8807A4DC2452.jpg","9E26356A260835809DAFE02C153FFCEB.jpg","1911010A7A172C9B2A5585C2CDE71266.jpg","8492A1C09AFD0C62242CD484DE9B11E9.jpg"};

                            // One row is built for each item returned, so the row count matches
                            // the page size.
                            for (int i = 0; i < response.data.size(); i++) {
                                ComplaintModel cm = new ComplaintModel();
                                cm.username = "测试用户";
                                cm.carImg = "";
                                cm.toUserName = "福特4S店";
                                cm.content = "前几天在福特4S店换的保险杠感觉是个二手的，请给我换个新的。";
                                cm.commentCount = 5;
                                NoteViewModel nvm = new NoteViewModel();
                                nvm.id = 1;
                                nvm.negativeNum = 11;
                                nvm.optimisticNum = 20;
                                // State cycles 1 to 4 and the picture cycles through the five
                                // names; for example, i = 5 gives state 2 and pic[0].
                                nvm.state = i % 4 + 1;
                                nvm.backgroud = ImageHelper.getThumbImageUrl(pic[i % 5]);
                                cm.noteViewModel = nvm;
                                complaintList.add(cm);

                            }
                        }
                        // 是否加载完成
                        if (null == response.data || response.data.size() < 12) {
                            mListView.setState(LoadingFooter.State.TheEnd);
                        } else {
                            mListView.setState(LoadingFooter.State.Idle);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                });
            }
        };
    }

    private void setListData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 5 is acted on; other results fall through.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5:
                    CarSelect carSelect = null;
                    if (data != null) {
                        // A null intent or a missing CarSelect extra leaves carSelect null, and
                        // then nothing is sent.
                        carSelect = (CarSelect) data.getSerializableExtra("CarSelect");
                    }
                    if (carSelect != null) {
                        UserUtil.initUser();
                        mobileUser = MobileUser.getInstance();
                        HashMap<String, String> param = AHttpParams.getInstance();
                        // The user's current id, name and sex are sent along with the new brand
                        // series and code.
                        param.put("userId", mobileUser.id + "");
                        param.put("userName", mobileUser.userName);
                        param.put("sex", mobileUser.sex + "");
                        param.put("Brand_Series", carSelect.Brand_Series + "");
                        param.put("Brand_Series_code", carSelect.Brand_Series_code + "");
                        // The outcome is reported through mHandler, which shows a toast on
                        // failure.
                        ModifyUserInfoHelper.changeUserInfo(this, param, mHandler);
                    }
                    break;
            }
        }
    }

      /**
       * Only what == 0 is handled, with a failure toast; any other message is ignored.
       */
      private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastFactory.toast(HzHomeActivity.this, "设置我的车型失败", "error");
                    break;
                default:
                    break;
            }
        }
    };

    // 回退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key-down is consumed so the activity does not close on the first press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 点两次退出
            ExitDoubleClick.getInstance(this).doDoubleClick(2500, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The view IDs looked up here are the same ones onClick switches on, so a new shortcut needs
     * both an ID lookup and a case.
     */
    private class HeadViewHolder {
        private View fourSv, insuranceV;// 4s店、保险
        private TextView myCarTypeTv;// 我的车型
        private View myFourSv;// 我的4s店
        private View myAttentionV;// 我的关注
        public HeadViewHolder(View root) {
            fourSv = root.findViewById(R.id.four_s_v);// 4s店
            insuranceV = root.findViewById(R.id.insurance_v);// 保险
            myCarTypeTv = (TextView) root.findViewById(R.id.my_car_type_tv);// 我的车型
            myFourSv = root.findViewById(R.id.my_four_s_v);// 我的4s店
            myAttentionV = root.findViewById(R.id.my_attention_v);// 我的关注
        }
    }

}
