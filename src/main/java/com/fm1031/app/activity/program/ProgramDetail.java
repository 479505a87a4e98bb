/*
 * Shows one episode of a radio program: a header with the program's details, the episode topic and
 * its pictures, then a paged list of listener answers and an input bar for posting a reply with
 * emoticons. Loading is a small state machine: loadData first requests the episode together with
 * its first answers, then later calls page through answers after the last loaded answer id. The
 * Prev and Next header buttons point the episode request at another endpoint and reset the state,
 * so the next load fetches a different episode, and phase records which one is shown. Answers sit
 * in a list shared with AnswerAdapter, and network callbacks update it and redraw through
 * mHandler. Posting builds parameters from the signed-in MobileUser, the optional reverse-geocoded
 * street and the answer being replied to; a token-expired reply starts an automatic login, and a
 * later UserUpdateEvent runs the post again.
 */
package com.fm1031.app.activity.program;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ahedy.app.http.AHttpParams;
import com.ahedy.app.http.NewGsonRequest;
import com.ahedy.app.im.view.EmotionEditText;
import com.ahedy.app.im.view.EmotionTextView;
import com.ahedy.app.im.view.EmotionView;
import com.ahedy.app.image.ImageHelper;
import com.ahedy.app.image.NewImageHelper;
import com.ahedy.app.view.LoadingFooter;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.czfw.app.R;
import com.obrinex.lib_eco_im.client.IM;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.faq.FaqHelper;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.activity.member.Login;
import com.fm1031.app.adapter.UrlCoverImageAdapter;
import com.fm1031.app.event.UserUpdateEvent;
import com.fm1031.app.model.Answer;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ProgramModel;
import com.fm1031.app.model.TopicModel;
import com.fm1031.app.util.BlackListHelper;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MyClipboardManager;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserHelper;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.NoScrollGridView;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.zm.ahedy.AHttp;
import com.zm.ahedy.http.Response;
import com.zm.ahedy.http.VolleyError;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Map;

/**
 * One OnClickListener serves both the input bar buttons and the header's previous, next and like
 * buttons, because HeadViewHolder wires those to this activity. The touch listener is attached
 * only to the reply box, and the geocode listener receives reverse-geocoding results for the
 * street sent with replies.
 */
public class ProgramDetail extends AListActivity implements View.OnTouchListener, GeocodeSearch.OnGeocodeSearchListener,
        View.OnClickListener {

    /**
     * Used as the log tag, as the tag passed to the delete dialog and as the key given to
     * BaseApp.exitActivity on back.
     */
    public static final String TAG = "NewAnswerDetail";
    /**
     * Sent as pagesize on both the episode and the answer-list requests; when the episode response
     * holds fewer answers than this, the list footer switches to its end state.
     */
    private static final int PAGE_SIZE = 12;
    /**
     * loadingState moves READY_LOAD_FIRST to LOADING_FIRST when the episode request is sent, then
     * to LOAD_ANSWER when its response arrives. It drops back to READY_LOAD_FIRST on a network
     * error, on a failed response while no episode is loaded, or when Prev or Next is tapped.
     */
    private static final int READY_LOAD_FIRST = 1;
    private static final int LOADING_FIRST = 2;
    /**
     * An answer whose role equals this value gets only the copy item in its menu, with no
     * private-message item.
     */
    public static final int SHOP_ROLE = 100;
    private static int chanFlag = 0; //是否改变过

    /**
     * Shown while a reply is posted, while a delete runs and during automatic re-login. The
     * matching success, error and event handlers dismiss it.
     */
    private LoadingDialog mProgressDialog;
    //问题回复列表
    private LinkedList<Answer> answers = new LinkedList<Answer>();
    /**
     * Holds the text being posted. getPubAnswerParams reads it and, for a reply to someone,
     * replaces it with the text minus the leading mention.
     */
    private String mPubContent;

    //用于添加情感的控件
    private EmotionView mInputView;

    //用于切换键盘与文本编辑框的按钮
    private ImageButton mIbTextDitorKeyBoard, mIbTextDitorEmote;
    /**
     * Built in initCurHeadView; every header update goes through its views.
     */
    private HeadViewHolder myHead;
    /**
     * The last successful episode response. It stays null until one arrives, and loadData,
     * contentFilter and the failure branch of the episode listener all test for that.
     */
    private HeadData mHeadData;
    private EmotionEditText pubContentEt; // 发布内容编辑

    /**
     * Set when a list row is tapped, so the next post goes to that answer. It is cleared after a
     * successful post, or by isSayToOther when the box no longer starts with the mention.
     */
    private Answer curAnswer; //要回答的对象
    private NewGsonRequest<?> doPubAnswersRequest;

    /**
     * Reverse geocoder whose result becomes curAddress. isGeocoding stops a second lookup from
     * starting while one is still pending.
     */
    private GeocodeSearch geocoderSearch;
    private String curAddress;
    private boolean isGeocoding = false;
    /**
     * Endpoint for the next episode request. The Prev and Next buttons replace it, and every
     * episode response resets it to the Info endpoint.
     */
    private String programDetailUrl = "http://api.radio.example:81/v33/Program/Info"; //直播详情接口
    private ImageView pubBtn;

    private ProgramModel mProgramModel;
    /**
     * Episode number shown in the header. It starts at bradCount, the program's episode count, and
     * moves down or up by one only when a Prev or Next response succeeds.
     */
    private int phase; // 当前期数
    private int loadingState = READY_LOAD_FIRST; //加载状态
    private static final int LOAD_ANSWER = 3;
    /**
     * Message codes for mHandler. SET_HEAD draws the header and adds the first answers, SET_LIST
     * redraws the list, and SET_FAVOR raises the like count on screen.
     */
    public static final int SET_HEAD = 101;
    public static final int SET_LIST = 102;
    public static final int SET_FAVOR = 103;
    private MobileUser mobileUser = MobileUser.getInstance();
    /**
     * Created with no looper argument, so it runs on the thread that builds the activity, and
     * every view change these messages cause happens there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_HEAD:
                    initNewHeadViewData();
                    setListData();
                    break;
                case SET_LIST:
                    mAdapter.notifyDataSetChanged();
                    break;
                case SET_FAVOR:
                    // The count is raised on screen instead of being fetched again. Making the
                    // button unclickable stops a second like from this header.
                    mProgramModel.favor++;
                    myHead.loveBtnTv.setText("赞 "+mProgramModel.favor);
                    myHead.loveBtnTv.setClickable(false);
                    break;
            }
        }
    };


    /**
     * Gson target for the episode response: broadcast is the topic and answer is its first page of
     * answers. Both must be non-null for the response to count as a success.
     */
    class HeadData implements Serializable {
        @Expose
        public TopicModel broadcast;
        @Expose
        public LinkedList<Answer> answer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout holds the list, the reply box, the emoticon panel and the two toggle buttons
        // that initUi looks up.
        setContentView(R.layout.question_detail_v);
    }

    @Override
    public void doConfig() {
        super.doConfig();
        // Turns on event-bus use for this screen; the two onEventMainThread methods near the end
        // receive its events.
        isUseEventBus = true;
    }


    @Override
    protected void setCurAdapter() {
        mAdapter = new AnswerAdapter();
    }

    @Override
    protected void setPreLoadNum() {
        PRE_AUOT_LOAD_NUM = 4;
    }

    /**
     * 异步对初始获取到的answer数据进行加载
     */
    private void setListData() {
        // Blocked users' answers are filtered out before they are added. The end-of-list check
        // below counts the unfiltered page, so filtering alone cannot end paging: 12 answers
        // returned with 2 filtered still leaves the footer Idle.
        answers.addAll(BlackListHelper.answerFilter(mHeadData.answer));
        if (mHeadData.answer.size() < PAGE_SIZE) {
            mListView.setState(LoadingFooter.State.TheEnd);
        } else {
            mListView.setState(LoadingFooter.State.Idle);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化加载topic详情
     */
    @Override
    protected View initCurHeadView() {
        // Inflated without a parent and returned to the base list as its header. The holder finds
        // the header views and routes their clicks to this activity.
        View view = LayoutInflater.from(this).inflate(R.layout.item_topic_head_v, null);
        myHead = new HeadViewHolder(view);
        return view;
    }

    @Override
    public void doGetBundleData() {
        // The launching Intent must carry a Serializable ProgramModel under the key
        // "ProgramModel". phase starts at its bradCount, the newest episode.
        mProgramModel = (ProgramModel) getIntent().getSerializableExtra("ProgramModel");
        phase = mProgramModel.bradCount;
    }

    @Override
    public void initUi() {
        super.initUi();
        pubBtn = (ImageView) findViewById(R.id.qst_pub_btn);
        pubContentEt = (EmotionEditText) findViewById(R.id.qst_content_et);
        mInputView = (EmotionView) findViewById(R.id.chat_eiv_inputview);
        mIbTextDitorKeyBoard = (ImageButton) findViewById(R.id.chat_textditor_ib_keyboard);
        mIbTextDitorEmote = (ImageButton) findViewById(R.id.chat_textditor_ib_emote);
    }

    @Override
    public void initListener() {
        super.initListener();
        // All three buttons share onClick, which branches on the view id.
        pubBtn.setOnClickListener(this);
        mIbTextDitorKeyBoard.setOnClickListener(this);
        mIbTextDitorEmote.setOnClickListener(this);

        //在listView中点击item调佣
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Row 0 is the header, so a list position maps to answers index position - 1; the
                // size check keeps footer rows out. Tapping position 3 picks answers.get(2).
                if (answers != null && position > 0) {  //第0项为头部
                    if (position - 1 < answers.size()) {
                        Answer mAnswer = answers.get(position - 1);
                        // Answers with user id 0 or from the current user cannot be replied to,
                        // and a toast explains why.
                        if (mAnswer.userId == 0 || mAnswer.userId == Integer.valueOf(mobileUser.id)) {
                            ToastFactory.toast(ProgramDetail.this, "你不能对自己回复", "info");
                            return;
                        }
                        // The box is filled with an "@name：" mention and the cursor placed after
                        // it. getPubAnswerParams later removes exactly this text before sending,
                        // and isSayToOther checks the box still starts with "@name".
                        String indexString = "@" + mAnswer.userName + "：";
                        pubContentEt.setText(indexString);
                        pubContentEt.setSelection(indexString.length());
                        showKeyBoard();
                        curAnswer = mAnswer;
                    }
                }
            }
        });
        // Registers the list for a long-press context menu.
        registerForContextMenu(mListView);

        //发布编辑框正在编辑时
        pubContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                Log.e(TAG, "-----textwatch---" + str.length());
                // The publish icon shows its pressed image whenever the box holds any non-blank
                // text, and its normal image otherwise.
                if (!StringUtil.emptyAll(str)) {
                    pubBtn.setImageResource(R.drawable.answer_pub_btn_p);
                } else {
                    pubBtn.setImageResource(R.drawable.answer_pub_btn_n);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The emoticon button's image follows the reply box's focus.
        pubContentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mIbTextDitorEmote.setImageResource(R.drawable.ic_chat_emote_normal);
                } else {
                    mIbTextDitorEmote.setImageResource(R.drawable.ic_chat_emote_unfocus);
                }
            }
        });
        // onTouch opens the keyboard and may start the address lookup whenever the reply box is
        // touched.
        pubContentEt.setOnTouchListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText(R.string.detail);
        navRightBtn.setVisibility(View.GONE);

        mProgressDialog = new LoadingDialog(this);
        // Links the emoticon panel to the reply box, so a picked emoticon goes into that box.
        mInputView.setEditText(this, pubContentEt);

        // Reverse-geocode results come back to onRegeocodeSearched on this activity.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    protected void loadData(int next) {
        // next == 1 is a refresh from the top, so the pull spinner is started if it is not already
        // running.
        if (!mSwipeLayout.isRefreshing() && 1 == next) {
            mSwipeLayout.setRefreshing(true);
        }
        Log.e(TAG, "---load data---");
        // Only one branch can run per call: doGetFirstData switches the state to LOADING_FIRST, so
        // the answer branch below cannot also fire.
        if (loadingState == READY_LOAD_FIRST) {
            mSwipeLayout.setRefreshing(true);
            doGetFirstData(next);
        }

        // In LOADING_FIRST neither branch runs, so a scroll or pull while the episode request is
        // in flight sends nothing more.
        if (loadingState == LOAD_ANSWER && mHeadData != null) {
            doGetAnswerData(next);
        }
    }

    /**
     * 获取问题对象以及问题回复列表
     */
    private void doGetFirstData(int next) {
        // The state is set before sending, so any loadData call made before the response arrives
        // is ignored.
        loadingState = LOADING_FIRST;
        Log.e(TAG, "当前页码：" + next);
        Map<String, String> params = AHttpParams.getInstance();
        // The program id is sent only when the model holds one that is not 0.
        if (mProgramModel != null && mProgramModel.id != 0) {
            params.put("id", "" + mProgramModel.id);
        }
        // When an episode is already loaded, its topic id goes out as lastid, so Prev and Next
        // move relative to the episode on screen. The very first request sends none.
        if (mHeadData != null && mHeadData.broadcast != null)
            params.put("lastid", "" + mHeadData.broadcast.id);
        params.put("pagesize", "" + PAGE_SIZE);

        Log.e(TAG, "  获取话题详情参数: " + params.toString());
        // getQuestionDetailSuccessListener() is called here, so the listener records whether mPage
        // was 1 at send time, not when the response arrives.
        NewGsonRequest<?> getFirstDataResponse = new NewGsonRequest(
                1, programDetailUrl,
                new TypeToken<JsonHolder<HeadData>>() {
                }, getQuestionDetailSuccessListener(),
                getQestionErrorListener, params);
        getFirstDataResponse.setShouldCache(false);
        getFirstDataResponse.setTag("programDetailUrl");
        AHttp.getRequestQueue().add(getFirstDataResponse);
    }

    /**
     * 获取回复列表
     */
    private void doGetAnswerData(int next) {
        Log.e(TAG, "当前页码：" + next);
        Map<String, String> params = AHttpParams.getInstance();
        // mPage is advanced by each response listener, so this sends the page after the last one
        // received.
        params.put("page", String.valueOf(mPage));
        params.put("pagesize", String.valueOf(PAGE_SIZE));
        // The topic id goes out as questionId only when it is not 0.
        if (mHeadData != null && mHeadData.broadcast != null) {
            if (mHeadData.broadcast.id != 0) {
                params.put("questionId", String.valueOf(mHeadData.broadcast.id));
            }
        }
        // lastid defaults to "0" and is replaced by the id of the last loaded answer, so the next
        // page continues from there. If the list ends with an answer whose id is 5821, lastid is
        // "5821".
        params.put("lastid", "0");
        if (answers != null && answers.size() > 0) {
            int lastId = answers.get(answers.size() - 1).id;
            params.put("lastid", "" + lastId);
        }
        Log.e(TAG, "下一页数据参数:" + params.toString());
        // The base class's errorListener handles network failures for answer pages.
        getDataResponse = new NewGsonRequest(
                1, "http://api.radio.example:81/v33/Program/answerLists",
                new TypeToken<JsonHolder<LinkedList<Answer>>>() {
                }, getAnswerListSuccessListener(),
                errorListener, params);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    /**
     * 初始加载获取并显示TopicModel
     */
    protected void initNewHeadViewData() {
        // The program part of the header comes from the model passed in the Intent and is drawn
        // even when no episode has loaded yet.
        if (mProgramModel != null) {
            if (!StringUtil.empty(mProgramModel.pic)) {
                myHead.headsdv.setImageURI(Uri.parse(ImageHelper.getCompereHeadThumb(mProgramModel.pic)));
            }
            myHead.nametv.setText(mProgramModel.name);
            // Only the first host is named, and only when the list exists and is not empty.
            if (mProgramModel.emcee!=null && mProgramModel.emcee.size() > 0) {
                myHead.presidetv.setText("主持人：" + mProgramModel.emcee.get(0).userName);
            }
            myHead.counttv.setText("共" + mProgramModel.bradCount + "期");
            myHead.timescopetv.setText("直播时间：" + mProgramModel.startTime + " - " + mProgramModel.endTime);
            myHead.loveBtnTv.setText("赞 "+mProgramModel.favor);
        }
        // phase与节目总期数相等时标题为“本期话题”，否则显示第几期
        if (mHeadData != null && mHeadData.broadcast != null) {
            if (phase != mProgramModel.bradCount) {
                myHead.phaseTv.setText("第" + phase + "期");
            } else {
                myHead.phaseTv.setText("本期话题");
            }

            // phase为1时上一期按钮不可见，大于1时可见；phase与总期数相等时下一期按钮不可见，否则可见
            if (phase > 0 && mProgramModel.bradCount != 0 && mProgramModel.bradCount >= phase) {
                if (phase == 1) {
                    myHead.leftonetv.setVisibility(View.GONE);
                    if (phase == mProgramModel.bradCount) {
                        myHead.rightonetv.setVisibility(View.GONE);
                    } else {
                        myHead.rightonetv.setVisibility(View.VISIBLE);
                    }
                } else if (phase > 1) {
                    if (phase == mProgramModel.bradCount) {
                        myHead.leftonetv.setVisibility(View.VISIBLE);
                        myHead.rightonetv.setVisibility(View.GONE);
                    } else {
                        myHead.leftonetv.setVisibility(View.VISIBLE);
                        myHead.rightonetv.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                myHead.leftonetv.setVisibility(View.GONE);
                myHead.rightonetv.setVisibility(View.GONE);
            }

            myHead.contenttv.setText(mHeadData.broadcast.content);
            myHead.timetv.setText(mHeadData.broadcast.createTime);
            myHead.traffictv.setText(mHeadData.broadcast.view + "人来访");
            myHead.answercounttv.setText(mHeadData.broadcast.times + "");
            // A single picture entry with an empty URL keeps the grid INVISIBLE, so it still takes
            // space; any other non-empty list shows it.
            if (mHeadData.broadcast.pic != null && mHeadData.broadcast.pic.size() > 0) {
                if (mHeadData.broadcast.pic.size() == 1
                        && StringUtil.empty(mHeadData.broadcast.pic
                        .get(0).pic_url)) {
                    myHead.imgsgv.setVisibility(View.INVISIBLE);
                } else {
                    myHead.imgsgv.setVisibility(View.VISIBLE);
                }
                //设置GridView item布局为(n个列)，每个Item里面只有1个ImageView
                int count = mHeadData.broadcast.pic.size();
                int resId;
                // Columns follow the picture count: 1 picture gives one 480dp column, 2 or 4 give
                // two 90dp columns (a 2x2 grid for 4), and 3 or 5 and up give three 60dp columns.
                switch (count) {
                    case 1:
                        myHead.imgsgv.setNumColumns(1);
                        resId = R.layout.faq_gv_item_one;
                        myHead.imgsgv.setColumnWidth(ScreenUtil.dip2px(this, 480));
                        break;
                    case 2:
                    case 4:
                        myHead.imgsgv.setNumColumns(2);
                        resId = R.layout.faq_gv_item_two;
                        myHead.imgsgv.setColumnWidth(ScreenUtil.dip2px(this, 90));
                        break;
                    default:
                        myHead.imgsgv.setNumColumns(3);
                        resId = R.layout.faq_gv_item_three;
                        myHead.imgsgv.setColumnWidth(ScreenUtil.dip2px(this, 60));
                        break;
                }
                UrlCoverImageAdapter imgsAdapter = new UrlCoverImageAdapter(this,
                        resId, mHeadData.broadcast.pic);
                myHead.imgsgv.setAdapter(imgsAdapter);
            } else {
                // With no picture list, or an empty one, the grid is GONE and takes no space.
                myHead.imgsgv.setVisibility(View.GONE);
            }
        }
        // 显示topic详情的布局
        myHead.headV.setVisibility(View.VISIBLE);
    }

    /**
     * 接收到第一次加载的数据后的处理
     */
    private Response.Listener<JsonHolder<HeadData>> getQuestionDetailSuccessListener() {
        // Evaluated when the listener is built, which is when the request is sent, so a page-1
        // request clears the list even if mPage has changed since.
        final boolean isRefreshFromTop = 1 == mPage;

        return new Response.Listener<JsonHolder<HeadData>>() {
            @Override
            public void onResponse(JsonHolder<HeadData> response) {
                // phase follows the address this request used, when its episode arrived: Prev
                // moves it back one, Next forward one. The address then returns to Info, whatever
                // the state, so a later refresh reloads the episode now shown.
                boolean isOk = response != null && response.state == 200;
                if (isOk && "http://api.radio.example:81/v33/Program/Prev".equals(programDetailUrl)) {
                    phase--;
                } else if (isOk && "http://api.radio.example:81/v33/Program/Next".equals(programDetailUrl)) {
                    phase++;
                }
                // The endpoint is reset whatever the outcome, so one failed Prev or Next does not
                // leave later refreshes pointing at it.
                programDetailUrl = "http://api.radio.example:81/v33/Program/Info";
                // The clear and the spinner stop run before success is known, so a failed refresh
                // from the top leaves the list empty.
                if (isRefreshFromTop) {
                    answers.clear();
                    mSwipeLayout.setRefreshing(false);
                }

                // mPage and the state advance even on failure, so a failed episode response with
                // an episode already loaded moves loadData on to answer paging.
                mPage++;
                // 切换加载更多的状态
                loadingState = LOAD_ANSWER;
                Log.e(TAG, "----第一次请求返回值----" + response.toString());
                // A response counts as a success only with state 200, data present and both
                // broadcast and answer non-null. Drawing then goes through the handler as
                // SET_HEAD.
                if (response != null && response.state == 200 && response.data != null &&
                        response.data.broadcast != null && response.data.answer != null) {
                    mHeadData = response.data;
                    mHandler.sendEmptyMessage(SET_HEAD);
                } else {
                    // A null response shows no toast. Otherwise the server's message is shown, or
                    // nad_get_failed when it is blank.
                    if (response != null) {
                        String msg = StringUtil.emptyAll(response.msg) ? getString(R.string.nad_get_failed) : response.msg;
                        ToastFactory.toast(ProgramDetail.this, msg, "failed", false);
                    }
                    // 还没有话题时, 下次加载重新请求话题
                    if (mHeadData == null) {
                        loadingState = READY_LOAD_FIRST;
                    }
                    // Ends the footer so a failed load does not keep offering more pages.
                    mListView.setState(LoadingFooter.State.TheEnd);
                }
            }
        };
    }


    /**
     * 对第二次及以后的问题回复列表数据的更新
     */
    private Response.Listener<JsonHolder<LinkedList<Answer>>> getAnswerListSuccessListener() {
        // Recorded at send time, as in the episode listener: a request sent while mPage was 1
        // clears the list when its answer arrives.
        final boolean isRefreshFromTop = 1 == mPage;

        return new Response.Listener<JsonHolder<LinkedList<Answer>>>() {
            @Override
            public void onResponse(JsonHolder<LinkedList<Answer>> response) {
                if (isRefreshFromTop) {
                    answers.clear();
                    mSwipeLayout.setRefreshing(false);
                }
                mPage++;
                // A null response, null data or an empty page all end paging without touching the
                // list.
                if (response == null || response.data == null || response.data.size() == 0) {
                    mListView.setState(LoadingFooter.State.TheEnd);
                } else {
                    answers.addAll(BlackListHelper.answerFilter(response.data));
                    // The end test counts the unfiltered page against 10: 9 answers returned ends
                    // paging, while 12 keeps the footer Idle.
                    if (response.data.size() < 10) {
                        mListView.setState(LoadingFooter.State.TheEnd);
                    } else {
                        mListView.setState(LoadingFooter.State.Idle);
                    }
                }
                // The list is redrawn through the handler on every response, including empty ones.
                mHandler.sendEmptyMessage(SET_LIST);
            }
        };
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the reply box still takes focus and
        // places its cursor as normal.
        switch (v.getId()) {
            case R.id.qst_content_et:// 表情符号编辑框,获得焦点
                Log.e(TAG, "---------touch editext -----------");
                mIbTextDitorKeyBoard.setVisibility(View.GONE);
                mIbTextDitorEmote.setVisibility(View.VISIBLE);
                showKeyBoard();
                // An address is requested only while none has been found and no lookup is pending.
                // onRegeocodeSearched clears isGeocoding, so a later touch can try again.
                if (StringUtil.empty(curAddress) && !isGeocoding) {
                    isGeocoding = true;
                    getAddress();
                }
                break;

        }
        return false;
    }

    /**
     * 第一次加载失败
     */
    public Response.ErrorListener getQestionErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG, "-----------failed------------");
            loadingState = READY_LOAD_FIRST;
            mSwipeLayout.setRefreshing(false);
            mListView.setState(LoadingFooter.State.Idle);
            mAdapter.notifyDataSetChanged();
        }
    };


    /**
     * 发布回复成功的监听
     */
    private Response.Listener<JsonHolder<String>> pubSuccessListener() {
        return new Response.Listener<JsonHolder<String>>() {
            @Override
            public void onResponse(JsonHolder<String> response) {
                // The dialog is closed and the button re-enabled before branching, so every
                // outcome leaves the bar usable.
                mProgressDialog.dismiss();
                pubBtn.setClickable(true);
                // Success needs state 200 and non-blank data. It then calls loadFirst, clears the
                // reply target and the box, and hides both the emoticon panel and the keyboard.
                if (response.state == 200 && !StringUtil.emptyAll(response.data)) {
                    //更新数据
                    loadFirst();
                    curAnswer = null;
                    pubContentEt.setText("");
                    mInputView.setVisibility(View.GONE);
                    ViewUtils.setKeyboardVisible(pubContentEt, false);
                    ToastFactory.toast(ProgramDetail.this, R.string.qdh_pub_success, "success", false);
                } else if (310 == response.code) {
                    // Token过期
                    mProgressDialog.setLoadText("正在重新登录...");
                    // Code 310 keeps the dialog up with a re-login text and starts autoLogin. The
                    // dialog is dismissed by one of the onEventMainThread handlers, and the
                    // UserUpdateEvent handler runs doMyAnswer again with the text still in the
                    // box.
                    mProgressDialog.show();
                    UserHelper.getInstance().autoLogin(ProgramDetail.this);
                } else {
                    String s = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed) : response.msg;
                    ToastFactory.toast(ProgramDetail.this, s, "failed", false);
                }
            }
        };
    }

    /**
     * 点赞
     */
    private void addLove() {
        // Sends the program id. Only a state-200 reply posts SET_FAVOR; a network error goes to
        // the base errorListener and the count stays unchanged.
        Map<String, String> params = AHttpParams.getInstance();
        params.put("id", String.valueOf(mProgramModel.id));

        NewGsonRequest<?> requestAddLove = new NewGsonRequest(
                1, "http://api.radio.example:81/v33/Program/Favor",
                new TypeToken<JsonHolder<String>>() {}, new Response.Listener<JsonHolder<String>>() {
            @Override
            public void onResponse(JsonHolder<String> response) {
                if (response!=null && response.state == 200) {
                    mHandler.sendEmptyMessage(SET_FAVOR);
                }
            }
        } , errorListener, params);

        requestAddLove.setShouldCache(false);
        AHttp.getRequestQueue().add(requestAddLove);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_textditor_ib_keyboard: // 键盘输入按钮
                // Keyboard button: swaps back to the emoticon button and shows the keyboard, which
                // also hides the emoticon panel.
                mIbTextDitorKeyBoard.setVisibility(View.GONE);
                mIbTextDitorEmote.setVisibility(View.VISIBLE);
                showKeyBoard();
                break;
            case R.id.chat_textditor_ib_emote: // 表情按钮
                // Emoticon button: swaps to the keyboard button and hides the keyboard. The panel
                // is made visible only when it is not already shown; if it is showing, it stays
                // open.
                mIbTextDitorKeyBoard.setVisibility(View.VISIBLE);
                mIbTextDitorEmote.setVisibility(View.GONE);
                pubContentEt.requestFocus();
                if (mInputView.isShown()) {
                    hideKeyBoard();
                } else {
                    hideKeyBoard();
                    mInputView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.qst_pub_btn:      //发布按钮点击
                doMyAnswer();
                break;
            case R.id.love_btn_tv: // 点赞
                addLove();
                break;
            case R.id.left_one_tv:
                // Prev is acted on only above episode 1, and Next only below bradCount. phase
                // itself changes later, in the episode listener, and only when that response
                // succeeds.
                if (phase > 1) {
                    programDetailUrl = "http://api.radio.example:81/v33/Program/Prev";
                    loadingState = READY_LOAD_FIRST;
                    loadFirst();
                }
                break;
            case R.id.right_one_tv:
                if (phase < mProgramModel.bradCount) {
                    programDetailUrl = "http://api.radio.example:81/v33/Program/Next";
                    loadingState = READY_LOAD_FIRST;
                    loadFirst();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The emoticon panel is hidden first, so the panel and the soft keyboard never show at the
     * same time.
     */
    protected void showKeyBoard() {
        // 取消表情
        if (mInputView.isShown()) {
            mInputView.setVisibility(View.GONE);
        }
        pubContentEt.requestFocus();
        ViewUtils.setKeyboardVisible(pubContentEt, true);
    }

    protected void hideKeyBoard() {
        ViewUtils.setKeyboardVisible(pubContentEt, false);
    }

    /**
     * 发布问题
     */
    private void doMyAnswer() {
        // 用户如果未登录，提示登陆
        if (!UserUtil.isUserLogin()) {
            // Signed-out users get a toast and the Login screen, and nothing is sent.
            ToastFactory.toast(this, R.string.no_login, "info", false);
            Intent it = new Intent(this, Login.class);
            startActivity(it);
        } else {
            String curContent = pubContentEt.getText().toString();
            // contentFilter shows its own toast for each rejection, so a false result here simply
            // sends nothing.
            if (contentFilter(curContent)) {
                mPubContent = curContent;
                mProgressDialog.setLoadText("正在发布");
                mProgressDialog.show();
                // The button stays disabled until the success or error listener enables it again,
                // which blocks double posts.
                pubBtn.setClickable(false);
                // mPubContent must be set before this call, because getPubAnswerParams reads and
                // may rewrite it.
                Map<String, String> params = getPubAnswerParams();

                doPubAnswersRequest = new NewGsonRequest(1,
                        "http://api.radio.example:81/v33/Program/answer",
                        new TypeToken<JsonHolder<String>>() {},
                        pubSuccessListener(), new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        mProgressDialog.dismiss();
                        pubBtn.setClickable(true);
                        ToastFactory.toast(ProgramDetail.this, R.string.net_busy, "error");
                    }
                }, params);
                doPubAnswersRequest.setShouldCache(false);
                AHttp.getRequestQueue().add(doPubAnswersRequest);
            }
        }
    }

    /**
     * Needs mHeadData with a broadcast, which contentFilter checks first. A plain post to the
     * topic keeps answer_type and answerId at "0"; a reply to an answer overrides content,
     * answer_type and answerId and adds toId.
     */
    private Map<String, String> getPubAnswerParams() {
        Map<String, String> params = AHttpParams.getInstance();
        params.put("userId", "" + mobileUser.id);
        params.put("token", mobileUser.token);
        params.put("content", mPubContent);
        params.put("cityCode", mobileUser.cityCode);
        params.put("questionId", "" + mHeadData.broadcast.id);
        params.put("answer_type", "0");
        params.put("answerId", "0");
        //判断是否要使用地址信息
        if (BaseApp.mApp.kv.getBoolean("location_is_open", true)) {
            if (!StringUtil.empty(curAddress)) {
                params.put("street", curAddress);
            }
        }

        // isSayToOther may clear curAnswer, so curAnswer is read only inside this branch.
        boolean isSayTo = isSayToOther(); // 是否有明确的对象
        if (isSayTo) {
            Log.e(TAG, "---curAnswer---:" + curAnswer.toString());
            params.put("toId", "" + curAnswer.userId);
            String indexLable = "@" + curAnswer.userName + "：";
            // Removes the exact "@name：" mention put in by a row tap, so "@abc：nice show" is sent
            // as "nice show". If the user has edited the colon away, the text is sent unchanged.
            String newContent = mPubContent.replace(indexLable, "");
            params.put("content", newContent);
            // answer_type starts as the answered user's role and is then remapped: role 1 or 6
            // becomes 5, role 2 becomes 3, role 4 stays 4, and any other role is sent as it is, so
            // role 6 is sent as "5".
            params.put("answer_type", "" + curAnswer.role);
            params.put("answerId", "" + curAnswer.id);
            if (curAnswer.role == 1 || curAnswer.role == 6) {
                params.put("answer_type", "5");
            } else if(curAnswer.role == 2) {
                params.put("answer_type", "3");
            } else if (curAnswer.role == 4) {
                params.put("answer_type", "4");
            }
            // mPubContent is updated to the text actually sent.
            mPubContent = newContent;
        }
        Log.e(TAG, " 发布回复参数:" + params.toString());
        return params;
    }

    /**
     * 是否向某人提问,同时校对回复对象内容
     * curAnswer != null
     * && curEditText.startsWith("@" + curAnswer.userName)
     */
    private boolean isSayToOther() {
        // A reply target is kept only while the box still starts with "@" plus that user's name,
        // with no colon needed; otherwise curAnswer is dropped and the post goes to the topic
        // itself.
        if (curAnswer != null) {
            String curEditText = pubContentEt.getText().toString();
            String indexLable = "@" + curAnswer.userName;
            Log.e(TAG, "----||----" + indexLable);
            if (curAnswer == null || curAnswer.userName == null || !curEditText.startsWith(indexLable)) {
                curAnswer = null;
            } else {
                Log.e(TAG, "----||----" + indexLable);
                return true;
            }
        }
        return false;
    }

    /**
     * 过滤编辑框中的内容
     */
    private boolean contentFilter(String content) {
        // 话题未加载时无处回复
        if (mHeadData == null) {
            // With no episode loaded there is no topic id to reply under, so posting stops here.
            ToastFactory.toast(this, R.string.nad_get_failed, "info", false);
            return false;
        }
        // getText().toString() gives an empty string for an empty box, which is rejected here;
        // whitespace-only text passes this check.
        if (content == null || content.length() == 0) {
            ToastFactory.toast(this, R.string.qdh_content_null, "info", false);
            return false;
        }

        // When replying, text exactly as long as "@" plus the name plus one colon is taken as the
        // bare mention. For the name "abc" that is 5 characters, so "@abc：" alone is rejected.
        if (curAnswer != null) {
            String title = "@" + curAnswer.userName + ":";
            int title_legth = title.length();
            if (content.length() == title_legth) {
                ToastFactory.toast(this, "您还没有填写评论内容", "info", false);
                return false;
            }
        }
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first closes an open emoticon panel and consumes the key. Otherwise it calls
        // BaseApp.exitActivity with TAG and then lets the default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (mInputView.isShown()) {
                mInputView.setVisibility(View.GONE);

                return true;
            }else{
                BaseApp.exitActivity(TAG);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the activity's answers list directly, so every change to that list must be followed by
     * notifyDataSetChanged. Item ids are simply positions.
     */
    public class AnswerAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Read once when the adapter is built and used to color the mention at the start of reply
         * rows.
         */
        private int sayToTagColor = getResources().getColor(R.color.v3_font_l_blue);

        public AnswerAdapter() {

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return answers.size();
        }

        @Override
        public Object getItem(int position) {
            return answers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A single holder field, refilled on each getView call; the click listeners capture the
         * per-row answer, not this field.
         */
        private ViewHolder itemHolder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no view to recycle; recycled rows get their
            // holder back from the view tag.
            if (convertView == null) {
                itemHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.answer_list_item, null);
                itemHolder.groupV = convertView.findViewById(R.id.group_v);
                itemHolder.userHeadRl = (RelativeLayout) convertView.findViewById(R.id.ali_user_head_rl);
                itemHolder.avatarIv = (SimpleDraweeView) convertView.findViewById(R.id.ali_avatar_tv);
                itemHolder.vipTagV = convertView.findViewById(R.id.user_tag_v);
                itemHolder.uName = (TextView) convertView.findViewById(R.id.ali_uname_tv);
                itemHolder.contentTv = (EmotionTextView) convertView.findViewById(R.id.ali_content_tv);
                itemHolder.createTime = (TextView) convertView.findViewById(R.id.ali_time_tv);
                itemHolder.cityName = (TextView) convertView.findViewById(R.id.ali_city_tv);
                // The city label is hidden when a row is first made. The branch below only sets
                // its text.
                itemHolder.cityName.setVisibility(View.GONE);
                itemHolder.delAnswerBtn = (TextView) convertView.findViewById(R.id.ali_del_tv);
                itemHolder.moreBtn = (TextView) convertView.findViewById(R.id.item_more_btn);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ViewHolder) convertView.getTag();
            }
            // This local shadows the activity's curAnswer field; the avatar, delete and menu
            // listeners all capture this row's answer.
            final Answer curAnswer = answers.get(position);
            if (curAnswer != null) {
                // A blank avatar falls back to the bundled default_car drawable.
                if (!StringUtil.emptyAll(curAnswer.avatar)) {
                    itemHolder.avatarIv.setImageURI(Uri
                            .parse(NewImageHelper
                                    .getPicThumUrl(curAnswer.avatar)));
                } else {
                    itemHolder.avatarIv.setImageURI(Uri.parse(NewImageHelper.getDefaultImageUriStr(R.drawable.default_car)));
                }
                itemHolder.avatarIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProgramDetail.this, CarFriendDetail.class);
                        intent.putExtra("car_friend_id", curAnswer.userId);
                        intent.putExtra("address", curAnswer.cityCode);
                        startActivity(intent);
                    }
                });
                // Any non-zero authentic shows the badge and a blue name. INVISIBLE instead of
                // GONE keeps the row layout the same for all answers.
                if (curAnswer.authentic != 0) {
                    itemHolder.vipTagV.setVisibility(View.VISIBLE);
                    itemHolder.uName.setTextColor(getResources().getColor(R.color.v3_font_l_blue));
                } else {
                    itemHolder.vipTagV.setVisibility(View.INVISIBLE);
                    itemHolder.uName.setTextColor(getResources().getColor(R.color.v3_font_l_content));
                }

                itemHolder.uName.setText(curAnswer.userName);
                // Drawables are cleared first because rows are recycled. sex 1 then gets
                // comment_male and any other value gets comment_femal.
                itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                if (1 == curAnswer.sex) {
                    itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
                } else {
                    itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
                }

                String content = curAnswer.content;
                // Replies to someone are shown as "@name content" with only the "@name" part
                // colored: the span length is name length + 1, so for "abc" it covers indexes 0 to
                // 4, leaving the space uncolored.
                if (!StringUtil.emptyAll(curAnswer.toUserName)) {
                    int length = curAnswer.toUserName.length() + 1;
                    content = "@" + curAnswer.toUserName + " " + content;
                    SpannableStringBuilder style = new SpannableStringBuilder(content);
                    style.setSpan(new ForegroundColorSpan(sayToTagColor), 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    itemHolder.contentTv.setText(style);
                } else {
                    itemHolder.contentTv.setText(content);
                }
                itemHolder.createTime.setText(curAnswer.createtime);
                // Delete is offered only when someone is signed in and the answer is theirs.
                if (UserUtil.isUserLogin() && UserUtil.isMyself(curAnswer.userId)) {
                    itemHolder.cityName.setVisibility(View.GONE);
                    itemHolder.delAnswerBtn.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.cityName.setText(curAnswer.cityCode);
                    itemHolder.delAnswerBtn.setVisibility(View.GONE);
                }
                // The row's position is captured as the index to remove from answers once the
                // server confirms the delete.
                final int curAnsswerIndex = position;
                itemHolder.delAnswerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // qtype is 1 here, which delAnswerDialog sends as is_public 1.
                        delAnswerDialog(curAnswer.id, 1, curAnsswerIndex, TAG, onDelAnswerSuccessListeren);
                    }
                });
                itemHolder.moreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        //---点击出现弹出框---
                        UserUtil.initUser();
                        // Menu contents depend on whether the answer is the user's own; the check
                        // after initUser refreshes user data before the login test.
                        if (UserUtil.isUserLogin(ProgramDetail.this)) {
                            boolean isMySelf = false;
                            if(UserUtil.isMyself(curAnswer.userId)){
                                isMySelf = true;
                            }
                            itemSelect(isMySelf, curAnswer);
                        }
                    }
                });
            }
            return convertView;
        }

    }

    /**
     * Runs after the server confirms a delete. The bounds check stops a removal when the list has
     * since shrunk below the captured index.
     */
    private FaqHelper.OnDelAnswerSuccessListener onDelAnswerSuccessListeren = new FaqHelper.OnDelAnswerSuccessListener() {

        @Override
        public void delSuccess(int index) {
            if (answers != null && answers.size() > index) {
                answers.remove(index);
                mAdapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * Asks for confirmation, then posts the delete. The button labelled dialog_cancel only
     * dismisses, while the one labelled dialog_ok sends the request; success toasts and calls
     * onDelAnswerSuccess with the index.
     */
    public void delAnswerDialog(final int aid, final int qtype, final int index,
                                final String tag, final FaqHelper.OnDelAnswerSuccessListener onDelAnswerSuccess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.com_confirm_del_answer)
                .setTitle(R.string.dialog_tag)
                .setPositiveButton(R.string.dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mProgressDialog
                                        .setLoadText(R.string.com_pud_uploading);
                                mProgressDialog.show();
                                UserUtil.initUser();
                                MobileUser mobileUser = MobileUser
                                        .getInstance();

                                Map<String, String> params = AHttpParams
                                        .getInstance();
                                params.put("userId", "" + mobileUser.id);
                                params.put("id", "" + aid);
                                // qtype 0 is sent as is_public 1, and any other qtype is sent
                                // unchanged.
                                params.put("is_public", "" + (qtype == 0 ? 1 : qtype));
                                Log.d(tag, " params is :" + params.toString());
                                NewGsonRequest<JsonHolder<String>> delRequest = new NewGsonRequest(
                                        1,
                                        "http://api.radio.example:81/v33/Program/delete",
                                        new TypeToken<JsonHolder<String>>() {
                                        }, new Response.Listener<JsonHolder<String>>() {

                                    @Override
                                    public void onResponse(
                                            JsonHolder<String> response) {
                                        mProgressDialog.dismiss();
                                        Log.d(tag, " http response :" + response);
                                        if (response.state == 200) {
                                            ToastFactory.toast(
                                                    ProgramDetail.this,
                                                    R.string.com_del_success, "success");

                                            // The deleted row is removed from the list only after
                                            // state 200; other states show the server's message or
                                            // com_del_failed.
                                            onDelAnswerSuccess.delSuccess(index);
                                        } else {
                                            String s = StringUtil
                                                    .empty(response.msg) ? getString(R.string.com_del_failed)
                                                    : response.msg;
                                            ToastFactory.toast(
                                                    ProgramDetail.this, s, "error");
                                        }
                                    }
                                },
                                        new Response.ErrorListener() {

                                            @Override
                                            public void onErrorResponse(
                                                    VolleyError arg0) {
                                                mProgressDialog.dismiss();
                                                ToastFactory.toast(
                                                        ProgramDetail.this,
                                                        R.string.com_del_failed, "error");
                                            }
                                        }, params

                                );

                                delRequest.setShouldCache(false);
                                AHttp.getRequestQueue().add(delRequest);
                            }
                        }

                );
        Dialog dialog = builder.create();
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The menu is copy-only for the user's own answers and for SHOP_ROLE answers; otherwise it
     * offers a private message, then copy.
     */
    private void itemSelect(boolean isMySelf, final Answer curAnswer) {
        String[] strMenus;
        if(isMySelf || curAnswer.role== SHOP_ROLE) { // 是自己或商家时不显示发私信
            strMenus = new String[]{"复制"};
        } else {
            strMenus = new String[]{"发私信", "复制"};
        }

        Dialog dialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setItems(strMenus, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e("DIYDialogActivity", "showDialog---------------------you select " + which);
                        String copyContent = curAnswer.content;
                        switch (which) {
                            case 0:
                                // Item 0 means copy in the one-item menu and private message in
                                // the two-item menu, so the same test that built the menu is
                                // repeated here.
                                if (isMySelf || curAnswer.role == SHOP_ROLE) {
                                    if (!StringUtil.empty(copyContent)) {
                                        MyClipboardManager.copy(copyContent, ProgramDetail.this);
                                    }
                                } else {
                                    IM.getInstance().startPrivateConversation(ProgramDetail.this, curAnswer.userId);
                                }
                                break;
                            case 1: //复制
                                if (!StringUtil.empty(copyContent)) {
                                    MyClipboardManager.copy(copyContent, ProgramDetail.this);
                                }
                                break;
                        }
                        // The menu closes after any choice; empty content is never copied.
                        dialog.cancel();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Row view references cached in each list row's tag by AnswerAdapter.getView.
     */
    static class ViewHolder {
        View groupV;
        RelativeLayout userHeadRl;
        SimpleDraweeView avatarIv;
        View vipTagV;
        TextView uName;
        EmotionTextView contentTv;
        TextView cityName;
        TextView createTime;
        TextView delAnswerBtn;
        TextView moreBtn;
    }

    /**
     * Finds the header views once. The previous, next and like views send clicks to the activity's
     * onClick, which branches on their ids.
     */
    public class HeadViewHolder {
        private final TextView  phaseTv;
        private final View headV;
        private final TextView answercounttv;
        private final TextView timetv;
        private final TextView traffictv;
        private final EmotionTextView contenttv;
        private final TextView rightonetv;
        private final TextView timescopetv;
        private final TextView counttv;
        private final SimpleDraweeView headsdv;
        private final TextView nametv;
        private final TextView presidetv;
        private final NoScrollGridView imgsgv;
        private final TextView leftonetv;
        private final TextView loveBtnTv;
        private final View root;

        public HeadViewHolder(View root) {
            headV = root.findViewById(R.id.head);
            headsdv = (SimpleDraweeView) root.findViewById(R.id.head_sdv);
            nametv = (TextView) root.findViewById(R.id.name_tv);
            presidetv = (TextView) root.findViewById(R.id.preside_tv);
            counttv = (TextView) root.findViewById(R.id.count_tv);
            timescopetv = (TextView) root.findViewById(R.id.time_scope_tv);
            leftonetv = (TextView) root.findViewById(R.id.left_one_tv);
            phaseTv = (TextView) root.findViewById(R.id.phase_tv);
            rightonetv = (TextView) root.findViewById(R.id.right_one_tv);
            contenttv = (EmotionTextView) root.findViewById(R.id.content_tv);
            imgsgv = (NoScrollGridView) root.findViewById(R.id.imgs_gv);
            timetv = (TextView) root.findViewById(R.id.time_tv);
            answercounttv = (TextView) root.findViewById(R.id.answer_count_tv);
            traffictv = (TextView) root.findViewById(R.id.traffic_tv);
            loveBtnTv = (TextView) root.findViewById(R.id.love_btn_tv);
            this.root = root;
            // Listeners are attached during construction, so header clicks work as soon as the
            // header is inflated.
            initListener();
        }




        private void initListener() {
            leftonetv.setOnClickListener(ProgramDetail.this);
            rightonetv.setOnClickListener(ProgramDetail.this);
            loveBtnTv.setOnClickListener(ProgramDetail.this);
        }
    }

    /**
     * Error event from the event bus: closes the progress dialog and shows the message, or
     * qdh_pub_failed when it is blank.
     */
    public void onEventMainThread(String msg) {
        mProgressDialog.dismiss();
        ToastFactory.toast(this, StringUtil.emptyAll(msg) ? getString(R.string.qdh_pub_failed) : msg, "error");
    }

    /**
     * Arrives after the user data is updated, such as after the automatic re-login, and runs the
     * post again with the text still in the box.
     */
    public void onEventMainThread(UserUpdateEvent event) {
        mProgressDialog.dismiss();
        doMyAnswer();
    }


    //---以下是地址相关操作---
    /**
     * 响应逆地理编码
     */
    public void getAddress() {
        // Uses the coordinates LocationUtil provides, with latitude first as LatLonPoint expects.
        LatLonPoint latLonPoint = new LatLonPoint(
                LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));
        // Asks for the address within a radius of 200 around the point, using AMap coordinates.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        // Runs asynchronously; the answer comes back to onRegeocodeSearched, which clears
        // isGeocoding.
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 地理编码查询回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // The address is district, then the first road name if any, then the "nearby" text.
        // curAddress is stored only when rCode is 0 and a formatted address exists; any answer
        // lets the next touch ask again.
        isGeocoding = false;
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // Any exception while building the string is printed, and curAddress keeps its
                // previous value.
                try {
                    RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                    StringBuilder sb = new StringBuilder();
                    sb.append(regeocodeAddress.getDistrict());
                    // Only the first road is added, and only when the list is not empty.
                    if (regeocodeAddress.getRoads().size() > 0) {
                        // 只取第一条道路
                        for (RegeocodeRoad road : result
                                .getRegeocodeAddress().getRoads()) {
                            sb.append(road.getName());
                            break;
                        }
                    }
                    // The "nearby" suffix is added after the district and road names to form the
                    // street value sent with posts.
                    sb.append(getString(R.string.nearby));
                    curAddress = sb.toString();
                    Log.e(TAG, "---my postion is--" + curAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
