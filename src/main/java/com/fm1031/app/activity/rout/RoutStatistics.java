/*
 * Shows a cyclist's statistics after a ride. The ride id and the list of riders met on the way
 * come from the launching intent, and the ride id is used by an asynchronous ranking request. On
 * success that request posts SHOW_DATA to a handler, which fills the ranking, friend-count and
 * rank-change views. The rank change is computed against the ranking stored in BaseApp.mApp.kv
 * from the previous ride, and the current ranking is then saved in its place. Click handlers share
 * a screenshot, close the screen, open the ranking web page, or open the list of met riders.
 */
package com.fm1031.app.activity.rout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.czfw.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.faq.PubQuestion_lx;
import com.fm1031.app.activity.web.RoutDarenWeb;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenCapUtil;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 骑行后的数据统计
 */
public class RoutStatistics extends MyActivity implements View.OnClickListener {

    public static final String TAG = RoutStatistics.class.getSimpleName();
    private View bodyView;
    private LinearLayout rankLinkLl;// 排行榜区域
    private TextView friendCountTv;// 偶遇车友数
    private TextView rankingTv;// 名次

    private TextView upCountTv;// 上升名次数

    private TextView closeTv;// 关闭

    private TextView shareTv;// 分享

    private int max = 0;
    private int progress = 0;
    /**
     * Rebuilt by every setRankingTv call that is given a long enough string, so it only ever holds
     * the latest ranking text.
     */
    private SpannableStringBuilder msp = null;

    private TextView darenTv;// 行程达人

    private StatisticData mStatisticData;// 数据统计类
    private int locationNumber;// 骑行id号
    private ArrayList<SameRoutFriend> friendList;

    public static final int SHOW_DATA = 0x01;

    /**
     * Created while the activity is constructed, so it is bound to the main looper; the request
     * callback posts here so that showData updates views on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case SHOW_DATA:
                    showData();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rout_statistics_v);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void doGetBundleData() {
        super.doGetBundleData();

        // Falls back to 0 when the extra is absent, and that 0 is then sent as the ride id in
        // initData.
        locationNumber = getIntent().getIntExtra("locationNumber", 0);

        // May be null; showData and onClick both treat null as zero riders met.
        friendList = (ArrayList<SameRoutFriend>) getIntent().getSerializableExtra("friendList");
    }

    @Override
    public void initUi() {

        bodyView = findViewById(R.id.body_v);

        rankLinkLl = (LinearLayout) findViewById(R.id.rank_link_v);

        friendCountTv = (TextView) findViewById(R.id.rout_count_tv);
        rankingTv = (TextView) findViewById(R.id.ranking_tv);

        upCountTv = (TextView) findViewById(R.id.up_count_tv);

        shareTv = (TextView) findViewById(R.id.share_tv);

        closeTv = (TextView) findViewById(R.id.close_tv);

        darenTv = (TextView) findViewById(R.id.daren_tv);
    }

    @Override
    public void initListener() {

        rankLinkLl.setOnClickListener(this);

        shareTv.setOnClickListener(this);
        closeTv.setOnClickListener(this);
        friendCountTv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();

        // 骑行统计数据
        RequestFactory.Road.roadRanking(0, locationNumber).requestAsync(new RequestCallback() {
            @Override
            public void onRequestComplete(DataHull dataHull) {
                if (dataHull.isRequestSuccess()) {

                    // Unchecked cast: it assumes the request's parser produced a JsonHolder of
                    // StatisticData.
                    JsonHolder<StatisticData> json = (JsonHolder<StatisticData>) dataHull.getParsedData();
                    mStatisticData = json.data;

                    handler.sendEmptyMessage(SHOW_DATA);

                } else {
                    // On failure the screen is exited and showData never runs, so bodyView is
                    // never made visible by this class.
                    BaseApp.exitActivity(TAG);
                }
            }
        });

    }

    // 数据展示
    protected void showData() {

        int friendCount = friendList == null ? 0 : friendList.size();// 偶遇车友数

        bodyView.setVisibility(View.VISIBLE);

        // 名次
        setRankingTv("第" + mStatisticData.ranking + "位");

        // 行程途中偶遇车友数
        friendCountTv.setText("行驶途中偶遇了" + friendCount + "位车友");

        setupCountTv(mStatisticData.number);

    }

    /**
     * Styles a ranking string of the form prefix, digits, suffix: the first and last characters
     * are 16sp and everything between is 48sp. For "第12位" (length 4) the spans are 0–1 at 16sp,
     * 1–3 at 48sp and 3–4 at 16sp. Strings of length 2 or less are ignored, so rankingTv keeps its
     * previous text.
     */
    private void setRankingTv(String rankingStr) {

        if (rankingStr != null && rankingStr.length() > 2) {
            msp = new SpannableStringBuilder(rankingStr);
            msp.setSpan(new AbsoluteSizeSpan(ScreenUtil.sp2px(this, 16f)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(
                    new AbsoluteSizeSpan(ScreenUtil.sp2px(this, 48f)),
                    1,
                    rankingStr.length() - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new AbsoluteSizeSpan(ScreenUtil.sp2px(this, 16f)),
                    rankingStr.length() - 1, rankingStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            rankingTv.setText(msp);
        }

    }

    private void setupCountTv(int number) {

        // 0 means no ranking has been stored yet, which is the case on the first ride.
        int lastRanking = BaseApp.mApp.kv.getInt("ranking", 0);

        // For example, a stored ranking of 5 and a current ranking of 8 give 3, which reads
        // "比上次排行下降3位". A stored 8 and a current 5 also give 3, but the text says the rank went up.
        // Equal rankings produce "上升0位".
        int changeRank = Math.abs(lastRanking - mStatisticData.ranking);// 名次的变化(说明:适应于第一次的骑行，和每次排名变化大于0的情况)

        StringBuilder upSB = new StringBuilder();
        // With no earlier ranking the difference would just be the current ranking, so it is
        // forced to 0.
        if (lastRanking == 0) {
            upSB.append("比上次排行上升");
            changeRank = 0;
        } else if (lastRanking < mStatisticData.ranking) {// 名次下降
            upSB.append("比上次排行下降");

        } else {// 名次上升
            upSB.append("比上次排行上升");

        }
        int index = upSB.length();

        Log.i(TAG, "---index:" + index);

        upSB.append(changeRank + "位");

        upCountTv.setText(upSB);

        Log.i(TAG, "---msp.Length:" + upSB.length());

        // Saved only after the comparison, so that the next ride compares against this one. commit
        // persists the store.
        BaseApp.mApp.kv.put("ranking", mStatisticData.ranking);// 存排名数据
        BaseApp.mApp.kv.commit();

    }

    @Override
    public void onClick(View v) {
        if (v == shareTv) {

            // The result is set before the screen capture, so the caller receives RESULT_OK even
            // if no image file appears.
            setResult(RESULT_OK);

            captureScreen();

        } else if (v == closeTv) {

            setResult(RESULT_OK);

            finish();
            // 清空音频数据
            AudioCacheManager.getInstance(this).clear();

            // Runs after finish() and after the audio cache has been cleared, removing this
            // activity from the app's own tracking.
            BaseApp.exitActivity(TAG);

        } else if (v == rankLinkLl) {
            Intent intent = new Intent();
            intent.setClass(this, RoutDarenWeb.class);
            startActivity(intent);

        } else if (v == friendCountTv) {

            int friendCount = friendList == null ? 0 : friendList.size();// 偶遇车友数

            // Opens the list only when at least one rider was met; otherwise the tap does nothing.
            if (friendCount > 0) {
                Intent intent = new Intent();
                intent.setClass(this, RoutFriendList.class);
                intent.putExtra("friendList", friendList);
                startActivity(intent);
            }

        }
    }

    /**
     * 截屏后跳转到提问页
     */
    private void captureScreen() {
        ScreenCapUtil.GetandSaveCurrentImage(this);

        // The delayed check gives the capture 400 ms to be written. If the file does not exist by
        // then, nothing happens and the screen stays open.
        Handler postHandler = new Handler();
        postHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Expects the capture under this fixed name in FileUtil.FILE_MY_SNAPSHOT; its path
                // is passed on to the question page.
                File file = new File(FileUtil.FILE_MY_SNAPSHOT + "/ahedy__screen.png");
                if (file.exists()) {

                    finish();
                    BaseApp.exitActivity(TAG);

                    // 分享 问题
                    Intent it = new Intent(RoutStatistics.this, PubQuestion_lx.class);
                    it.putExtra("snapshot_img_path", file.getPath());
                    startActivity(it);
                }
            }
        }, 400);
    }

    public class StatisticData implements Serializable {

        @Expose
        public int speed;// 平均速度
        @Expose
        public int carFriendCount;// 同骑该路程的车友数
        /**
         * Passed to setupCountTv, which computes its result from ranking instead.
         */
        @Expose
        public int number;
        @Expose
        public int ranking;// 当前名次
        @Expose
        public String ratio;// 超过百分比

        /**
         * Wraps ratio in quotes so that a null or empty value stays visible in logs.
         */
        @Override
        public String toString() {
            return "StatisticData{" +
                    "speed=" + speed +
                    ", carFriendCount=" + carFriendCount +
                    ", number=" + number +
                    ", ranking=" + ranking +
                    ", ratio=" + "'" + ratio + "'" +
                    '}';
        }
    }

}
