/*
 * Shows a car-series screen: a list header with an image banner, a complaint count and label tags
 * above a paged complaint list drawn by ComplaintAdapter. initListView creates the header holder
 * and adapter before initListener wires the tag and button clicks, and initData starts the first
 * load. Each page response, handled on the UI thread, rebuilds the header and clears the shared
 * complaintList on page 1, adds one ComplaintModel per received item, advances mPage and sets the
 * footer state. For the user's own series, the right button opens a car picker whose result is
 * sent to the server. A later UserUpdateEvent retitles the page.
 */
package com.fm1031.app.activity.focus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ahedy.app.http.AHttpParams;
import com.ahedy.app.http.NewGsonRequest;
import com.ahedy.app.image.ImageHelper;
import com.ahedy.app.view.LoadingFooter;
import com.ahedy.app.view.PageListView;
import com.ahedy.app.view.vi.CirclePageIndicator;
import com.czfw.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.activity.focus.complaint.ComplaintListActivity;
import com.fm1031.app.activity.focus.complaint.PubComplaint;
import com.fm1031.app.activity.focus.model.ComplaintModel;
import com.fm1031.app.activity.focus.model.FocusHeadDataModel;
import com.fm1031.app.activity.focus.model.LabelTagModel;
import com.fm1031.app.adapter.AdvAdapter;
import com.fm1031.app.event.UserUpdateEvent;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.NoteViewModel;
import com.fm1031.app.model.ProgramModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ModifyUserInfoHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.fm1031.app.widget.ToastFactory;
import com.fm1031.app.widget.carbrand.CarBrand;
import com.fm1031.app.widget.carbrand.CarSelect;
import com.fm1031.widget.labeltag.FlowLayout;
import com.fm1031.widget.labeltag.TagAdapter;
import com.fm1031.widget.labeltag.TagFlowLayout;
import com.google.gson.reflect.TypeToken;
import com.zm.ahedy.AHttp;
import com.zm.ahedy.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车系详情
 */
public class ComplaintCarDetailsActivity extends AListActivity implements
        View.OnClickListener {
    public static final String TAG = ComplaintCarDetailsActivity.class
            .getSimpleName();

    private String brandSeriesCode;

    /**
     * Comes from the "isSelf" extra, default false, and decides in initData whether the
     * change-series button is shown.
     */
    private boolean isSelf;

    /**
     * Created in initCurHeadView. initListener and setHeadData dereference it, so the header must
     * be inflated first.
     */
    private HeadViewHolder myHead;

    private View complaintIb;

    private TagAdapter<LabelTagModel> headTagAdapter;

    /**
     * Rebuilt by each setHeadData call. The tag click handler indexes its labelTags, the same list
     * the tag adapter was built from, so tag positions line up.
     */
    private FocusHeadDataModel mFocusHeadDataModel;

    /**
     * Refreshed from the singleton after UserUtil.initUser whenever the user data may have
     * changed.
     */
    private MobileUser mobileUser = MobileUser.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_complaint_list_v);
    }

    @Override
    public void doConfig() {
        super.doConfig();
        // Sets the base-class flag that lets this screen receive the UserUpdateEvent handled in
        // onEventMainThread.
        isUseEventBus = true;
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        // navTitleStr may be absent; initData then falls back to a fixed title.
        navTitleStr = getIntent().getStringExtra("name");
        brandSeriesCode = getIntent().getStringExtra("code");
        isSelf = getIntent().getBooleanExtra("isSelf", false);
    }

    @Override
    public void initUi() {
        super.initUi();
        complaintIb = findViewById(R.id.complaint_ib);
        // Made visible here. Its clicks reach onClick once initListener has run.
        complaintIb.setVisibility(View.VISIBLE);
    }

    @Override
    protected View initCurHeadView() {
        View headView = LayoutInflater.from(this).inflate(
                R.layout.focus_car_head_v, null);
        myHead = new HeadViewHolder(headView);
        return headView;
    }

    @Override
    public void configListView() {
        super.configListView();
    }

    @Override
    protected void setCurAdapter() {
        // The adapter gets the same complaintList instance that the response listener clears and
        // fills, so that field must never be reassigned. Field initializers run before onCreate,
        // so it is non-null here.
        mAdapter = new ComplaintAdapter(this, complaintList);
    }


    @Override
    protected void rightBtnClick(View v) {
        super.rightBtnClick(v);
        // 更改车型
        Intent intent = new Intent(this,
                CarBrand.class);
        // Request code 5 is matched in onActivityResult to apply the chosen series.
        startActivityForResult(intent, 5);
    }

    @Override
    public void initData() {
        super.initData();
        if (StringUtil.empty(navTitleStr)) {
            navTitleTv.setText("车型");
        }
        if (isSelf) {
            // The unit is pixels because getDimension already returns a pixel value for the dimen
            // resource.
            navRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.top_nav_size));
            navRightBtn.setText("更换车型");
            navRightBtn.setVisibility(View.VISIBLE);
        } else {
            navRightBtn.setVisibility(View.GONE);
        }

        mListView.setDivider(null);

        loadFirst();// 调用加载首页数据接口
    }

    private void initHeadData() {
        setHeadData();
    }

    /**
     * 初始化ListView，先添加头部再设置Adapter
     */
    @Override
    public void initListView() {
        // The adapter must exist before setAdapter. initCurHeadView also creates myHead, which
        // initListener needs, so this method has to run before initListener.
        setCurAdapter();
        setPreLoadNum();
        // The header takes ListView position 0, but ComplaintAdapter still receives 0-based
        // positions for the complaints.
        mListView.addHeaderView(initCurHeadView());
        mListView.setAdapter(mAdapter);

        mListView.setLoadNextListener(new PageListView.OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                loadNext();
            }
        });
        mListView.setPreNum(PRE_AUOT_LOAD_NUM);

        // Pull-to-refresh calls back into this activity as the refresh listener.
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.ahedy_pcolor_one,
                R.color.ahedy_pcolor_two, R.color.ahedy_pcolor_three,
                R.color.ahedy_pcolor_foure);
    }

    @Override
    public void initListener() {
        super.initListener();
        complaintIb.setOnClickListener(this);
        // setHeadData assigns mFocusHeadDataModel before it installs the tag adapter, so the model
        // is non-null by the time a tag can be clicked.
        myHead.laberTagV
                .setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position,
                                              FlowLayout parent) {
                        Log.e(TAG, "--onTagClick--position:" + position);

                        // Tags are built with ids counting down from 15, so position 0 maps to id
                        // 15 and position 14 to id 1.
                        LabelTagModel mLabelTagModel = mFocusHeadDataModel.labelTags
                                .get(position);
                        Intent intent = new Intent(
                                ComplaintCarDetailsActivity.this,
                                ComplaintListActivity.class);
                        intent.putExtra("id", mFocusHeadDataModel.id);
                        // The tag id is sent as a String through concatenation, while type is the
                        // ComplaintListActivity constant.
                        intent.putExtra("tagId", "" + mLabelTagModel.id);// 标签ID
                        intent.putExtra("type", ComplaintListActivity.TYPE_CAR);// 类型值为3
                        intent.putExtra("nav_title_str", mLabelTagModel.tag);
                        startActivity(intent);

                        return false;
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.complaint_ib:
                // PubComplaint starts only when UserUtil.isUserLogin returns true.
                if (UserUtil.isUserLogin(this)) {
                    startActivity(new Intent(this, PubComplaint.class));
                }
                break;
            default:
                break;
        }

    }

    // 加载网络数据
    @Override
    protected void loadData(int refreshType) {
        // refreshType 1 is the top-of-list load. The spinner is switched on only if a pull gesture
        // has not already started it.
        if (!mSwipeLayout.isRefreshing() && 1 == refreshType) {
            mSwipeLayout.setRefreshing(true);
        }

        Log.e(TAG, "当前页码：" + refreshType);
        HashMap<String, String> params = AHttpParams.getInstance();
        // Page size 12 must match the size check in responseListener, which treats a shorter page
        // as the last one.
        params.put("numPerPage", "12");
        // mPage advances only on the success path of the response listener, so after a failure the
        // next request asks for the same page.
        params.put("page", "" + mPage);

        Log.d(TAG, " 获取公告列表参数:" + params.toString());
        // The anonymous TypeToken subclass keeps the generic JsonHolder<ArrayList<ProgramModel>>
        // type for Gson, which type erasure would otherwise lose.
        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<ProgramModel>>>(
                1, "http://api.carservice.example:81/v33/Program/lists",
                new TypeToken<JsonHolder<ArrayList<ProgramModel>>>() {
                }, responseListener(), errorListener, params);
        getDataResponse.setShouldCache(false); // 此处不使用缓存
        // Tag 1001 marks the request in the queue so it can be looked up or cancelled by tag.
        getDataResponse.setTag(1001);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    // 数据加载成功时，解析成数据对象
    private Response.Listener<JsonHolder<ArrayList<ProgramModel>>> responseListener() {
        // Captured when the request is built, not when the response arrives. A page-1 request
        // therefore still counts as a refresh even though mPage is incremented inside the
        // listener.
        final boolean isRefreshFromTop = 1 == mPage;
        return new Response.Listener<JsonHolder<ArrayList<ProgramModel>>>() {
            @Override
            public void onResponse(final JsonHolder<ArrayList<ProgramModel>> response) {
                // Any result other than a non-null response with state 200 ends paging: the footer
                // shows TheEnd and the list stays as it is.
                if (response != null && response.state == 200) {
                    // The list and views change only on the UI thread, because the adapter reads
                    // complaintList during layout.
                    GlobalThreadManager.runInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isRefreshFromTop) {
                                // On page 1 the header is rebuilt and old rows are dropped, so a
                                // refresh replaces the list instead of appending to it.
                                initHeadData();
                                complaintList.clear();
                            }

                            mPage++;// 页数加1

                            if (response.data != null
                                    && response.data.size() > 0) {
                                String[] pic = new String[] {
                                        "61F8A148828A33837F00C99AC36B6BB4.jpg",
                                        "904AAE77CEB71D95E66E8807A4DC2452.jpg",
                                        "9E26356A260835809DAFE02C153FFCEB.jpg",
                                        "1911010A7A172C9B2A5585C2CDE71266.jpg",
                                        "8492A1C09AFD0C62242CD484DE9B11E9.jpg" };
                                // Only the item count of the response is used. Each item adds a
                                // ComplaintModel with fixed text and a note whose state cycles 1
                                // to 4 and whose background cycles through the five names. For i =
                                // 6, state is 6 % 4 + 1 = 3 and the image is pic[1].
                                for (int i = 0; i < response.data.size(); i++) {
                                    ComplaintModel cm = new ComplaintModel();
                                    cm.username = "测试用户";
                                    cm.carImg = "";
                                    cm.toUserName = "福特4S店";
                                    cm.content = "前几天在福特4S店换的保险杠感觉是个二手的，请给我换个新的。";
                                    cm.commentCount = 5;
                                    NoteViewModel nvm =  new NoteViewModel();
                                    nvm.id = 1;
                                    nvm.negativeNum = 11;
                                    nvm.optimisticNum = 20;
                                    nvm.state = i % 4 + 1;
                                    nvm.backgroud = ImageHelper.getThumbImageUrl(pic[i % 5]);
                                    cm.noteViewModel = nvm;
                                    complaintList.add(cm);
                                }
                            }

                            // A page shorter than the requested 12, for example 7 items, sets the
                            // footer to TheEnd. A full page leaves it Idle.
                            if (response.data == null || response.data.size() < 12) {
                                mListView.setState(
                                        LoadingFooter.State.TheEnd);
                            } else {
                                mListView.setState(
                                        LoadingFooter.State.Idle);
                            }
                            // This must follow the list change so the ListView re-reads the
                            // adapter.
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    mListView.setState(LoadingFooter.State.TheEnd);
                }
            }
        };
    }

    /**
     * Message codes for mHandler; both lead to setHeadData.
     */
    public static final int HEAD_LOADED = 101;
    public static final int LIST_LOADED = 102;

    private List<ComplaintModel> complaintList = new ArrayList<ComplaintModel>();

    /**
     * Built as a field while the activity is constructed on the main thread, so handleMessage runs
     * on the UI thread. It is passed to ModifyUserInfoHelper in onActivityResult.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // what 0 reports a failed series change with a toast.
                case 0:
                    ToastFactory.toast(ComplaintCarDetailsActivity.this, "修改我的车型失败", "error");
                    break;

                case HEAD_LOADED: {
                    setHeadData();
                }
                break;
                case LIST_LOADED: {

                    setHeadData();
                }
                break;
                default:

                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and other result codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 5:// 获取车型列表
                {
                    Log.e(TAG, "-----选择车系返回,更改用户车型");
                    CarSelect carSelect = null;
                    // A null data Intent or a missing "CarSelect" extra leaves carSelect null, so
                    // no update is sent.
                    if (data != null) {
                        Log.e(TAG, "-----data!=null");
                        carSelect = (CarSelect) data
                                .getSerializableExtra("CarSelect");
                    }
                    if (carSelect != null) {
                        Log.e(TAG, "-----carSelect!=null");
                        // The user singleton is reloaded first so the request carries the current
                        // id, name and sex along with the chosen series.
                        UserUtil.initUser();// 刷新用户显示
                        mobileUser = MobileUser.getInstance();

                        HashMap<String, String> params = AHttpParams
                                .getInstance();
                        params.put("userId", "" + mobileUser.id);
                        params.put("userName", mobileUser.userName);
                        params.put("sex", "" + mobileUser.sex);
                        params.put("Brand_Series", ""
                                + carSelect.Brand_Series);
                        params.put("Brand_Series_code", ""
                                + carSelect.Brand_Series_code);

                        Log.e(TAG, "----modify--params:" + params);
                        // Sends the combined params. The title changes later, and only when a
                        // UserUpdateEvent arrives.
                        ModifyUserInfoHelper.changeUserInfo(this, params,
                                mHandler);

                    }

                }
                break;
                default:
                    break;
            }
        }
    }

    // EventBus----车系更改后，更新页面-----
    public void onEventMainThread(UserUpdateEvent event) {
        // EventBus calls this on the main thread because of its method name. The title changes
        // only when the reloaded user has a non-blank Brand_Series.
        Log.e(TAG, "---onEventMainThread--user:" + event.getUserData());
        UserUtil.initUser();// 刷新用户显示
        mobileUser = MobileUser.getInstance();
        if (!StringUtil.emptyAll(mobileUser.Brand_Series)) {
            navTitleTv.setText(mobileUser.Brand_Series);
        }
    }

    /**
     * 配置HeadView信息
     */
    private void setHeadData() {

        Log.e(TAG, "----setHeadData");
        // Each call replaces the header model with fixed data: five banner image names, a count of
        // 12580 and fifteen tags with ids 15 down to 1.
        mFocusHeadDataModel = new FocusHeadDataModel();
        mFocusHeadDataModel.pic =  new ArrayList<>();
        ImageInfoModel iim1 = new ImageInfoModel();
        iim1.pic_url = "44770CADA47966EA5201A685C0D70008.jpg";
        mFocusHeadDataModel.pic.add(iim1);
        ImageInfoModel iim2 = new ImageInfoModel();
        iim2.pic_url = "8B9BF2BF22AA01AF590F777BA5FECB57.jpg";
        mFocusHeadDataModel.pic.add(iim2);
        ImageInfoModel iim3 = new ImageInfoModel();
        iim3.pic_url = "FED41719A042D156F5942B4CDABB66A1.jpg";
        mFocusHeadDataModel.pic.add(iim3);
        ImageInfoModel iim4 = new ImageInfoModel();
        iim4.pic_url = "60996D387A5E8CC2342083619B2BC7AE.jpg";
        mFocusHeadDataModel.pic.add(iim4);
        ImageInfoModel iim5 = new ImageInfoModel();
        iim5.pic_url = "846B473450413A7A664B81E794C23A4B.jpg";
        mFocusHeadDataModel.pic.add(iim5);
        mFocusHeadDataModel.complaintCount = 12580;
        List<LabelTagModel> labers = new ArrayList<LabelTagModel>();
        for (int i = 15; i > 0; i--) {
            LabelTagModel ltm = new LabelTagModel();
            ltm.id = i;
            ltm.tag = "机油损耗大" + i;
            ltm.count = i;
            // A tag starts checked when its id divides by 3, so ids 15, 12, 9, 6 and 3 are
            // checked.
            ltm.setChecked(i % 3 == 0);
            labers.add(ltm);
        }
        mFocusHeadDataModel.labelTags = labers;
        if (mFocusHeadDataModel != null) {
            if (mFocusHeadDataModel.pic != null
                    && mFocusHeadDataModel.pic.size() > 0) {
                // The cast holds because pic was created as an ArrayList above.
                setTopView((ArrayList<ImageInfoModel>) mFocusHeadDataModel.pic);
            }
            // Appending "条" passes a String such as "12580条", which avoids setText's int resource
            // overload.
            myHead.complaintCountTv.setText(mFocusHeadDataModel.complaintCount
                    + "条");

            // 标签
            headTagAdapter = new MyTagAdapter(this, myHead.laberTagV,
                    mFocusHeadDataModel.labelTags);

            // A new TagAdapter is set on every call, replacing the one from an earlier refresh.
            myHead.laberTagV.setAdapter(headTagAdapter);
        }
    }

    /**
     * Null until setTopView first runs, which is why onPause and onResume check it.
     */
    private AdvAdapter mAdvAdapter;

    @Override
    protected void onPause() {
        super.onPause();
        // Banner scrolling is switched off while the screen is paused and back on in onResume.
        if (mAdvAdapter != null) {
            mAdvAdapter.scrollControl(false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdvAdapter != null) {
            mAdvAdapter.scrollControl(true);
        }
    }

    /**
     * 设置顶部 图片数据
     *
     * @param pic
     */
    protected void setTopView(ArrayList<ImageInfoModel> pic) {
        // The layout params are read only for the log line.
        ViewGroup.LayoutParams lParams = myHead.advVP.getLayoutParams();
        Log.i(TAG, "-----lParams----(lParams.width:" + lParams.width
                + ",lParams.height:" + lParams.height);
        // An empty list gets one empty ImageInfoModel so the pager always has a page to show.
        if (pic.size() == 0) {
            pic.add(new ImageInfoModel());
        }

        // A new AdvAdapter replaces any earlier one, and onPause and onResume then control it.
        mAdvAdapter = new AdvAdapter(this, myHead.advVP, pic, 7, 3);
        myHead.advVP.setAdapter(mAdvAdapter);

        myHead.indicator.setViewPager(myHead.advVP, 0);
        // With a single page the indicator is hidden.
        if (pic.size() < 2) {
            myHead.indicator.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the header's views, keeping root alongside the looked-up children.
     */
    private class HeadViewHolder {
        private final View root;
        // Advertisement
        private ViewPager advVP;

        private CirclePageIndicator indicator;

        private TextView complaintCountTv;

        private TagFlowLayout laberTagV;// 标签流布局

        public HeadViewHolder(View v) {
            advVP = (ViewPager) v.findViewById(R.id.adv_vp);
            indicator = (CirclePageIndicator) v.findViewById(R.id.pic_indicator_v);

            complaintCountTv = (TextView) v.findViewById(R.id.complaint_count_tv);

            laberTagV = (TagFlowLayout) v.findViewById(R.id.lable_layout);

            this.root = v;
        }

    }
}
