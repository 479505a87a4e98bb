/*
 * Runs a voice-navigation screen for drivers on the same road, built on a map view. Network
 * location fixes arrive every five seconds. Each fix is sent over the socket, moves the user's own
 * marker and circle, and turns the speed needle. Pressing and dragging over the voice area records
 * a clip, and the drop point picks the receiver; the clip is uploaded and its key is sent as a
 * socket message. EventBus events add or refresh other drivers' markers and queue speech through
 * VoiceManager, gated by four stored report flags. onCreate must call initUi before initMap,
 * because setUpMap sets the traffic toggle found by initUi.
 */
package com.fm1031.app.activity.rout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ahedy.app.im.protocol.LV;
import com.ahedy.app.im.protocol.road.LocationMsg;
import com.ahedy.app.im.protocol.road.NearUserNumReq;
import com.ahedy.app.im.protocol.road.RoadInfoRcvMsg;
import com.ahedy.app.im.protocol.road.RoadVoiceSendMsg;
import com.ahedy.app.im.protocol.road.VoiceRoadRcvMsg;
import com.ahedy.app.im.socket.NewSocketManage;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.czfw.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.faq.PubQuestion_lx;
import com.fm1031.app.event.road.RcvNearUserNumEvent;
import com.fm1031.app.event.road.RcvRoadInfoEvent;
import com.fm1031.app.event.road.RcvRoadVoiceEvent;
import com.fm1031.app.event.road.RcvUserEnterEvent;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.UploadLocationInfo;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.image.CameraUtil;
import com.fm1031.app.util.map.AMapUtil;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.fm1031.app.util.upload.UploadAudioHelper;
import com.fm1031.app.util.upload.UploadListener;
import com.fm1031.app.util.upload.UploadResponse;
import com.fm1031.app.util.voice.Record;
import com.fm1031.app.util.voice.Voice;
import com.fm1031.app.util.voice.VoiceManager;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Class description: 同路车友 - 语音导航
 * 使用高德的 LocationManagerProxy：requestLocationData()
 * 每隔一个固定的时间回调 onLocationChanged(AMapLocation aMapLocation)
 */
public class RoutNavigation_lx extends Activity
        implements
        View.OnClickListener,
        GpsStatus.Listener,
        LocationSource,
        AMap.OnMarkerClickListener,
        AMapLocationListener,
        AMap.OnMapTouchListener,
        AMap.OnCameraChangeListener {
    public static final String TAG = RoutNavigation_lx.class.getSimpleName();
    /**
     * Age limit in seconds for a driver's last position; updateMarks drops markers whose upLocTime
     * is older than now minus this.
     */
    private static final int locationDeadline = 120;
    private static final String provider = "network";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult: SET_OPTIONS reloads
     * report flags and OVER_REPORT exits the screen.
     */
    public static final int SET_OPTIONS = 106;
    public static final int OVER_REPORT = 107;

    private MapView mapView;
    /**
     * 高德地图操作对象
     */
    private AMap aMap;
    /**
     * 高德定位当前位置对象
     */
    private LocationManagerProxy mLocationManager;
    public LoadingDialog postDataPgb;
    public CameraPosition mPostionCamera;
    private BitmapDescriptor maleResIcon;
    private BitmapDescriptor femalResIcon;
    /**
     * Maps each nearby driver to the marker drawn for them; the map size is the shown driver
     * count. Lookup and replacement depend on SameRoutFriend's equals and hashCode.
     */
    private HashMap<SameRoutFriend, Marker> markers;
    private RelativeLayout voiceRl;
    private RelativeLayout roadRl;
    private ImageView speedIv;
    private ImageView photoIv; // 拍照按钮
    private Button onroudIv;
    private RelativeLayout voiceMoveLl;
    private ImageView compereCb;
    private ImageView roadFriCb;
    private TextView voiceBtn;
    private TextView voiceInfoTv;
    private TextView voiceInfoTv2;
    /**
     * Window-space bounds of the two drop targets, filled in onWindowFocusChanged and read by the
     * drag handler; they stay null until the window first gains focus.
     */
    private Rect compereRect;
    private Rect roadFriRect;
    /**
     * True from the press on the voice button until the recording ends or is cancelled; the drag
     * handler ignores events while it is false.
     */
    private boolean beginMove;
    /**
     * Set by the reset-location button so the next refreshMyLocation recentres the camera even if
     * the user touched the map recently; refreshMyLocation clears it.
     */
    private boolean isSetLocation;
    /**
     * Needle rotation in degrees: changeAngle animates from startAngle to finishAngle and then
     * makes finishAngle the next start, so each turn continues from where the last one stopped.
     */
    private float startAngle;
    private float finishAngle;
    private String navInfo;
    private TextView navInfoTv;
    public Projection projection;
    private LocationReportHelper2 mReportHelper;
    /**
     * Every driver met during this session, each added once with the time first seen; it is passed
     * to the statistics screen and is kept even after the driver's marker is removed.
     */
    public ArrayList<SameRoutFriend> uermList = new ArrayList<SameRoutFriend>();
    private MobileUser mobileUser = MobileUser.getInstance();

    /**
     * Receiver of the current clip, set by the drag position: 1 for the drop target compereCb, 0
     * for the default receiver, and -1 to discard the clip instead of uploading it.
     */
    private byte voiceReqCode = -1;
    private TextView closeTv;
    private TextView optionsTv;
    /**
     * Four report flags, one character each, taken from the stored "reportOption" string: index 0
     * "0" pauses auto reports, index 1 "0" mutes road info, index 2 "1" announces arriving
     * drivers, and index 3 "1" plays drivers' voice clips.
     */
    private String[] optionStrs = new String[4];
    /**
     * Time of the last handled back press, used to ignore a second press within 800 ms.
     */
    private long backTime = 0;
    /**
     * Snapshot of the marker keys, used to rebuild markers after state restore and to pass drivers
     * to the list screen.
     */
    private ArrayList<SameRoutFriend> friendList;
    private ToggleButton gdRoutTb;

    private String imgFileName;
    /**
     * True while the user's finger is on the map and for ten seconds after lifting it; during that
     * time location updates don't recentre the camera.
     */
    private boolean isTouchTime;
    private Runnable mTouchTimeRunnable = new Runnable() {
        @Override
        public void run() {
            isTouchTime = false;
        }
    };

    private SoundEffectHelper mSoundEffectHelper;
    // 语音管理器实例
    private VoiceManager mVoiceManager;

    // 录音完成回调
    private VoiceManager.RecordCallback mRecordCallback = new VoiceManager.RecordCallback() {
        @Override
        public void onRecordComplete(Record record, boolean maxTime) {
            Log.d(TAG, "-----结束录音，准备上传-----");
            beginMove = false;
            // Kept so sendVoicMsg can read the clip length after the upload finishes.
            mCurrentRecord = record;
            //发送语音播放声音
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recordCompleteUpdateUi();
                    // The sending dialog shows only when the clip will be uploaded; uploadAudio
                    // dismisses it.
                    if (voiceReqCode != -1) {
                        postDataPgb.setLoadText("正在发送");
                        postDataPgb.show();
                    }
                }
            });

            // 在"松开取消"处松开 (或手势被取消): 丢弃录音
            if (voiceReqCode == -1) {
                record.deleteFile();
                return;
            }
            uploadAudio(record);
        }

        @Override
        public void onRecordProgress(Record record, final int seconds) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    voiceInfoTv2.setText("----" + seconds + "s----");
                }
            });
        }

        @Override
        public void onRecordError(Record record, int err) {
            Log.w(TAG, "record error, " + err);
            // Error 2 shows a "too short" toast and restores the road panel. Error 3 resets the
            // state only if a gesture is still in progress; it clears voiceReqCode so nothing is
            // sent. Every error deletes the file.
            switch (err) {
                case 2:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            voiceRl.setVisibility(View.INVISIBLE);
                            roadRl.setVisibility(View.VISIBLE);
                            Toast.makeText(RoutNavigation_lx.this, "录音时间太短", Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case 3:
                    if (beginMove) {
                        beginMove = false;
                        voiceReqCode = -1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                voiceRl.setVisibility(View.INVISIBLE);
                                roadRl.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
            record.deleteFile();
        }
    };
    private Record mCurrentRecord;
    /**
     * Only the start of a text clip is used: its text is copied into navInfo and the navigation
     * text view, so the last spoken message stays on screen.
     */
    private VoiceManager.PlayCallback mPlayCallback = new VoiceManager.PlayCallback() {
        @Override
        public void onPlayStart(final Voice voice) {
            if (voice.getType() == VoiceManager.TYPE_TEXT) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navInfo = voice.getContent();
                        navInfoTv.setText(navInfo);
                    }
                });
            }
        }

        @Override
        public void onPlayFileLoaded(Voice voice) {
        }

        @Override
        public void onPlayError(Voice voice, int err) {
        }

        @Override
        public void onPlayComplete(Voice voice) {
        }
    };
    /**
     * Accuracy circle and marker for the user's own position, created on the first real fix and
     * then moved on each later fix.
     */
    private Circle locationCircle;
    private Marker locationMarker;
    private ImageButton resetLoctionBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_activity_v1);

        // Order matters: initBase creates the voice manager and report flags, initUi finds the
        // views, and initMap then needs gdRoutTb. initData needs the views for its listeners.
        initBase();

        initUi();

        initMap();

        mapView.onCreate(savedInstanceState);

        initData();
    }

    private void initBase() {
        // Registers the screen with the app manager, which BaseApp.exitActivity(TAG) later uses
        // when it closes the screen.
        BaseApp.mApp.getAppManager().putActivity(this.getClass().getSimpleName(), this);
        // The check avoids registering twice if this runs again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // 初始化语音管理器
        mVoiceManager = VoiceManager.getInstance();
        mVoiceManager.init(this);

        // 初始化播报参数
        initReportOption();

        maleResIcon = BitmapDescriptorFactory.fromResource(R.drawable.rout_map_male);
        femalResIcon = BitmapDescriptorFactory.fromResource(R.drawable.rout_map_femal);

        mReportHelper = new LocationReportHelper2();
    }

    private void initUi() {
        speedIv = (ImageView) findViewById(R.id.speed_pointer_iv);
        navInfoTv = (TextView) findViewById(R.id.nav_info_tv);
        // navInfo is still null on a fresh start, because onRestoreInstanceState runs after
        // onCreate; the restored text reaches the view later through the play callback.
        if (navInfo != null && navInfo.length() > 0) {
            navInfoTv.setText(navInfo);
        }

        photoIv = (ImageView) findViewById(R.id.photo_iv);
        onroudIv = (Button) findViewById(R.id.onroud_iv);
        voiceMoveLl = (RelativeLayout) findViewById(R.id.voice_move_ll);
        roadRl = (RelativeLayout) findViewById(R.id.road_rl);
        voiceRl = (RelativeLayout) findViewById(R.id.voice_rl);
        compereCb = (ImageView) findViewById(R.id.compere_cb);
        roadFriCb = (ImageView) findViewById(R.id.road_friend_cb);
        resetLoctionBtn = (ImageButton) findViewById(R.id.rout_reset_location_btn);
        closeTv = (TextView) findViewById(R.id.close_tv);
        voiceBtn = (TextView) findViewById(R.id.voice_btn);
        voiceInfoTv = (TextView) findViewById(R.id.voice_info_tv);
        voiceInfoTv2 = (TextView) findViewById(R.id.voice_info_tv2);
        optionsTv = (TextView) findViewById(R.id.options_tv);
        gdRoutTb = (ToggleButton) findViewById(R.id.gd_rout_tb);
    }

    private void initMap() {
        // Only the first call looks up the map and configures it; setUpMap is skipped when
        // AMapUtil.checkReady reports the map unusable.
        if (aMap == null) {
            mapView = (MapView) findViewById(R.id.mapview);
            aMap = mapView.getMap(); // 实例化地图服务对象 AMap

            if (AMapUtil.checkReady(this, aMap)) {
                setUpMap();
            }

            if (markers == null) {
                markers = new HashMap<SameRoutFriend, Marker>();
            }
        }
    }

    private void initData() {
        postDataPgb = new LoadingDialog(this);
        postDataPgb.setCanceledOnTouchOutside(false);

        initListener();

        requestLocation();

        // The keys "0" and "1" are used elsewhere: "1" plays on press and when recording ends, and
        // "0" plays after a successful upload.
        mSoundEffectHelper = new SoundEffectHelper(this)
                .addSoundFromAsset("0", "sound/voice_send.mp3")
                .addSoundFromAsset("1", "sound/talkroom_press.mp3");
    }

    private void initReportOption() {
        // Any stored value that isn't exactly four characters falls back to "1111" (all on). For
        // example, "1011" turns off road-info playback only.
        String options = BaseApp.mApp.kv.getString("reportOption", "1111");
        if (options.length() != 4) {
            options = "1111";
        }
        for (int i = 0; i < options.length(); i++) {
            this.optionStrs[i] = options.charAt(i) + "";
        }
        Log.d(TAG, "----options---:" + options);
        if ("0".equals(this.optionStrs[0])) {
            mVoiceManager.pause(); // 暂停自动播报
        }
    }

    /**
     * 更新同路车友人数
     */
    private void updateFriendCount() {
        // The count comes from markers, so it drops when stale drivers are removed, unlike
        // uermList.
        onroudIv.setText(markers.size() + "人");
    }

    private void initListener() {
        closeTv.setOnClickListener(this);
        optionsTv.setOnClickListener(this);
        photoIv.setOnClickListener(this);
        onroudIv.setOnClickListener(this);
        resetLoctionBtn.setOnClickListener(this);

        // 按下语音按钮开始录音
        voiceBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(TAG, "------ACTION_DOWN");
                        beginMove = true;
                        voiceBtn.setPressed(true);
                        beginRecord();
                        roadRl.setVisibility(View.INVISIBLE);
                        voiceRl.setVisibility(View.VISIBLE);
                        mSoundEffectHelper.play("1");
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // 录音过程中根据手指位置选择接收方，抬起时结束录音
        voiceMoveLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                if (beginMove) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Log.d(TAG, "---ACTION_DOWN---");
                            voiceReqCode = 0;
                            handled = beginMove;
                            break;
                        case MotionEvent.ACTION_UP:
                            Log.d(TAG, "----ACTION_UP----");
                            beginMove = false;
                            mVoiceManager.stopRecord();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int rawX = (int) event.getRawX();
                            int rawY = (int) event.getRawY();
                            // Hit tests go in order: first the compereCb target (code 1), then the
                            // roadFriCb target, which cancels (code -1). Anywhere else gets code 0
                            // and the pressed highlights are cleared. The label is rewritten only
                            // when it changes.
                            if (compereRect.contains(rawX, rawY)) {
                                if (!compereCb.isPressed()) {
                                    voiceReqCode = 1;
                                    roadFriCb.setPressed(false);
                                    compereCb.setPressed(true);
                                    if (!voiceInfoTv.getText().equals("发给主持人")) {
                                        voiceInfoTv.setText("发给主持人");
                                    }
                                }
                                break;
                            }
                            if (roadFriRect.contains(rawX, rawY)) {
                                if (!roadFriCb.isPressed()) {
                                    voiceReqCode = -1;
                                    compereCb.setPressed(false);
                                    roadFriCb.setPressed(true);
                                    if (!voiceInfoTv.getText().equals("松开取消")) {
                                        voiceInfoTv.setText("松开取消");
                                    }
                                }
                                break;
                            }
                            voiceReqCode = 0;
                            if (compereCb.isPressed()) {
                                compereCb.setPressed(false);
                                if (!voiceInfoTv.getText().equals("发给同路车友")) {
                                    voiceInfoTv.setText("发给同路车友");
                                }
                            }
                            if (roadFriCb.isPressed()) {
                                roadFriCb.setPressed(false);
                                if (!voiceInfoTv.getText().equals("发给同路车友")) {
                                    voiceInfoTv.setText("发给同路车友");
                                }
                            }
                            break;
                        // A cancelled gesture forces code -1, so onRecordComplete deletes the clip
                        // instead of uploading it.
                        case MotionEvent.ACTION_CANCEL:
                            Log.d(TAG, "----ACTION_CANCEL----");
                            beginMove = false;
                            Log.d(TAG, "bb---voiceReqCode = -1---");
                            voiceReqCode = -1;
                            mVoiceManager.stopRecord();
                            break;
                        default:
                            break;
                    }
                }
                return handled;
            }
        });

        // The traffic choice is saved to the kv store so setUpMap can restore it the next time the
        // screen opens.
        gdRoutTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                aMap.setTrafficEnabled(isChecked);
                BaseApp.mApp.kv.put("trafficEnabled", isChecked);
                BaseApp.mApp.kv.commit();
            }
        });
    }

    /**
     * Only shows the dialog; onLocationChanged dismisses it when the next fix arrives.
     */
    private void requestLocationWithDialog() {
        postDataPgb.setLoadText("正在定位");
        postDataPgb.show();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

        // After a restore the markers are gone but friendList holds the saved drivers, so they are
        // drawn again here before the camera is repositioned.
        if (friendList != null && friendList.size() > 0) {
            if (markers == null || markers.size() == 0) {
                onRestoreSet();
            }
        }
        refreshMyLocation();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "------onSaveInstanceState-------");
        // Saves the driver list as the current marker keys so onResume can rebuild the markers.
        // The map's own state is saved before the super call.
        mReportHelper.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(navInfoTv.getText())) {
            outState.putString("navInfo", navInfo);
        }
        if (!StringUtil.empty(imgFileName))
            outState.putString("large_img_path", imgFileName);

        if (markers != null && markers.size() > 0) {
            friendList = new ArrayList<SameRoutFriend>();
            for (SameRoutFriend key : markers.keySet()) {
                friendList.add(key);
            }
            outState.putSerializable("friendList", friendList);
        }
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Cancels the pending stale-marker check so it can't run after the map is destroyed.
        GlobalThreadManager.getUiThreadHandler().removeCallbacks(updateMarksTask);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        exitActivity();
    }

    /**
     * 请求定位
     */
    private void requestLocation() {
        Log.d(TAG, "---requestLocation----");

        // The first call creates the proxy. Later calls unregister this listener first so that
        // repeated requests don't add duplicate registrations. Updates come from the network
        // provider every 5000 ms, with no minimum distance.
        if (mLocationManager == null) {
            mLocationManager = LocationManagerProxy.getInstance(this);
        } else {
            mLocationManager.removeUpdates(this);
            mLocationManager.removeGpsStatusListener(this);
        }

        /*
         * provider：定位方式，这里使用网络定位。minTime：定位间隔时间。
         * minDistance：位置变化距离。
         */
        mLocationManager.requestLocationData(provider, 5 * 1000, 0, this);

    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Nulls the proxy so the next requestLocation gets a new instance.
        if (mLocationManager != null) {
            mLocationManager.removeGpsStatusListener(this);
            mLocationManager.removeUpdates(this);
            mLocationManager = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (this.closeTv == v) {
            stopReport();
        } else if (this.optionsTv == v) {
            Intent intent = new Intent(this, RoutReportOptions.class);
            startActivityForResult(intent, SET_OPTIONS);
        } else if (v == resetLoctionBtn) {
            this.isSetLocation = true;
            requestLocationWithDialog();
            requestLocation();
        } else if (photoIv == v) {
            startActionCamera();
        } else if (onroudIv == v) {
            Intent intent = new Intent();
            intent.setClass(this, RoutFriendList.class);
            intent.putExtra("title", "同路车友");
            // Copies the current marker keys so the list screen sees exactly the drivers shown on
            // the map.
            friendList = new ArrayList<SameRoutFriend>();
            friendList.addAll(markers.keySet());
            intent.putExtra("friendList", friendList);
            startActivity(intent);
        }
    }

    private void startActionCamera() {
        // The file name is kept in imgFileName and saved across restarts, so onActivityResult can
        // pass the photo on even if the activity was recreated while the camera was open.
        imgFileName = CameraUtil.getFileName(); // 生成文件名

        Log.e(TAG, "照片文件bb" + imgFileName);
        CameraUtil.startCamera(this, imgFileName);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(TAG, "-------onRestoreInstanceSta-------");
        String imgPath = savedInstanceState.getString("large_img_path");
        if (!StringUtil.empty(imgPath)) {
            imgFileName = imgPath;
        }
        navInfo = savedInstanceState.getString("navInfo");
        // The restored list is drawn in onResume, which runs after this method; mReportHelper gets
        // its own saved values back here.
        friendList = (ArrayList<SameRoutFriend>) savedInstanceState.getSerializable("friendList");
        mReportHelper.onRestoreInstanceState(savedInstanceState);
    }

    private void onRestoreSet() {
        Log.e(TAG, "----onRestoreSet----");
        if (markers == null) {
            markers = new HashMap<SameRoutFriend, Marker>();
        }
        // Each saved driver goes back through makeAMark. Drivers already in markers are redrawn,
        // while new ones with isSyn false are announced again if the flag allows it.
        for (SameRoutFriend srf : friendList) {
            makeAMark(srf);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored, so a cancelled camera or options screen
        // changes nothing. Request code 1 matches the camera started by CameraUtil.
        if (RESULT_OK == resultCode) {
            int changeCode;
            switch (requestCode) {
                case 1:
                    Log.d(TAG, "--相机过来--");
                    if (!StringUtil.empty(imgFileName)) {
                        Intent intent = new Intent(this, PubQuestion_lx.class);
                        intent.putExtra("snapshot_img_path",
                                imgFileName);
                        startActivity(intent);
                    }
                    break;
                case SET_OPTIONS:
                    // Reloads the flags the options screen saved. The isAutoReport extra is 1 to
                    // resume, 0 to pause, or -1 (absent) to leave auto reports as they are.
                    String options = BaseApp.mApp.kv.getString("reportOption", "1111");
                    for (int i = 0; i < options.length(); i++) {
                        this.optionStrs[i] = options.charAt(i) + "";
                    }

                    if (data != null) {
                        changeCode = data.getIntExtra("isAutoReport", -1);
                        if (changeCode != -1) {
                            if (changeCode == 1) {
                                mVoiceManager.resume(); // 恢复自动播报
                            } else if (changeCode == 0) {
                                mVoiceManager.pause(); // 暂停自动播报
                            }
                        }
                    }
                    break;
                case OVER_REPORT:
                    exitActivity();
                    break;
            }
        }
    }

    private void beginRecord() {
        voiceInfoTv.setText("发给同路车友");
        voiceInfoTv2.setText("----0秒----");
        mVoiceManager.startRecord(mRecordCallback);
    }

    /**
     * 语速改变后的角度
     */
    private void changeAngle() {
        // The rotation pivots on the needle's centre. setFillAfter keeps the final angle on
        // screen, because the view itself is not rotated.
        Animation rotateAnimation = new RotateAnimation(startAngle,
                finishAngle, speedIv.getWidth() / 2, speedIv.getHeight() / 2);
        rotateAnimation.setDuration(500);
        rotateAnimation.setFillAfter(true);
        speedIv.startAnimation(rotateAnimation);
        startAngle = finishAngle;
    }

    /**
     * 刷新自己的位置
     */
    private void refreshMyLocation() {
        // The helper's last fix is preferred; otherwise the position comes from LocationUtil. With
        // no helper fix no marker is drawn and the camera always moves to that position.
        Location lastLocationPoint = mReportHelper.getLastLocation();
        LatLng mLoction;
        if (lastLocationPoint != null) {
            mLoction = new LatLng(lastLocationPoint.getLatitude(), lastLocationPoint.getLongitude());
        } else {
            mLoction = new LatLng(LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));
        }

        if (lastLocationPoint != null) {
            // The first fix creates the marker and a circle with a fixed 50 m radius. Later fixes
            // move both and resize the circle to the fix's accuracy when it has one.
            if (locationMarker == null) {
                MarkerOptions options = new MarkerOptions();
                options.position(mLoction);
                options.anchor(0.5f, 0.5f);
                options.setFlat(true); // 图标平贴地图
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my));
                locationMarker = aMap.addMarker(options);

                CircleOptions cOptions = new CircleOptions();
                cOptions.center(mLoction);
                cOptions.fillColor(0x550090ff);
                cOptions.radius(50);
                cOptions.strokeColor(0xff0090ff);
                cOptions.strokeWidth(2);
                locationCircle = aMap.addCircle(cOptions);
            } else {
                locationMarker.setPosition(mLoction);
                locationCircle.setCenter(mLoction);
                if (lastLocationPoint.hasAccuracy()) {
                    locationCircle.setRadius(lastLocationPoint.getAccuracy());
                }
            }

            // The camera follows the fix unless the user touched the map in the last ten seconds;
            // the reset button overrides that once through isSetLocation.
            if (this.isSetLocation || !isTouchTime) {
                mPostionCamera = new CameraPosition.Builder().target(mLoction)
                        .zoom(AMapUtil.getMapZoom(this, R.string.nav_map_zoom))
                        .bearing(0).tilt(0).build();

                aMap.animateCamera(
                        CameraUpdateFactory.newCameraPosition(mPostionCamera),
                        new AMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        } else {
            mPostionCamera = new CameraPosition.Builder().target(mLoction)
                    .zoom(AMapUtil.getMapZoom(this, R.string.nav_map_zoom))
                    .bearing(0).tilt(0).build();
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(mPostionCamera), null);
        }
        this.isSetLocation = false;
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(true);
        // Registering this as the LocationSource makes the map call activate, which starts
        // location requests.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setOnMapTouchListener(this);

        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        aMap.setOnCameraChangeListener(this);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);// 设置定位的类型为跟随模式

        // The saved traffic choice sets both the toggle and the map, so they match when the screen
        // opens.
        boolean trafficEnabled = BaseApp.mApp.kv.getBoolean("trafficEnabled", false);
        gdRoutTb.setChecked(trafficEnabled);
        aMap.setTrafficEnabled(trafficEnabled);

        aMap.setOnMarkerClickListener(this);
        // Tapping empty map closes any open driver info window.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (markers != null && markers.size() > 0) {
                    for (Marker marker : markers.values()) {
                        if (marker.isInfoWindowShown()) {
                            marker.hideInfoWindow();
                        }
                    }
                }
            }
        });

        this.projection = aMap.getProjection();
    }

    private void exitActivity() {
        // Releases the voice manager, clears the map, and stops location updates before BaseApp
        // closes the screen. The method is reached from onDestroy, from the statistics result, and
        // when the provider is disabled.
        this.mVoiceManager.release(this);
        if (uermList != null) {
            uermList.clear();
        }
        if (aMap != null) {
            aMap.clear();
        }
        if (mLocationManager != null) {
            mLocationManager.removeGpsStatusListener(this);
            mLocationManager.removeUpdates(this);
        }
        BaseApp.exitActivity(TAG);
    }

    /**
     * 结束导航播报
     */
    private void stopReport() {
        // Average speed from the helper, multiplied by 3.6 (m/s to km/h, going by the factor) and
        // truncated; for example 12.5 becomes 45.
        int speeds = (int) (mReportHelper.getAverageSpeed() * 3.6f);
        Intent intent = new Intent(this, RoutStatistics.class);
        intent.putExtra("speed", speeds);
        intent.putExtra("locationNumber", mReportHelper.getLocationNumber());
        intent.putExtra("friendList", uermList);
        startActivityForResult(intent, OVER_REPORT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back never leaves directly: it opens the statistics screen, and presses within 800 ms of
        // the last handled one are swallowed so the screen isn't opened twice.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (backTime == 0 || backTime > 0
                    && (System.currentTimeMillis() - backTime) > 800) {
                backTime = System.currentTimeMillis();
                stopReport();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    // 只保留一个待执行的检查, 退出时取消
    private final Runnable updateMarksTask = new Runnable() {
        @Override
        public void run() {
            updateMarks();
        }
    };

    /**
     * 定时更新同路车友GPS,20s更新一次
     */
    private void updateMarksDelayed(long delayMillis) {
        // Removing first keeps at most one check pending, so repeated calls only push back the
        // next run.
        GlobalThreadManager.getUiThreadHandler().removeCallbacks(updateMarksTask);
        GlobalThreadManager.runInUiThreadDelayed(updateMarksTask, delayMillis);
    }

    /**
     * 移除超过2分钟未更新位置的同路车友
     */
    protected void updateMarks() {
        if (markers == null || markers.size() == 0) {
            return;
        }
        // upLocTime is in epoch seconds. For example, at 1,000,000 s the bound is 999,880, so a
        // driver last seen at 999,870 is removed.
        int timeBound = (int) (System.currentTimeMillis() / 1000) - locationDeadline;
        ArrayList<SameRoutFriend> delList = new ArrayList<SameRoutFriend>();
        // Stale drivers are collected first and removed after the loop, so the key set is not
        // changed while it is being iterated.
        for (Iterator<SameRoutFriend> iter = markers.keySet().iterator(); iter.hasNext(); ) {
            SameRoutFriend uerm = iter.next();
            if (uerm.upLocTime < timeBound) {
                delList.add(uerm);
            }
        }
        if (delList.size() > 0) {
            for (SameRoutFriend uerm : delList) {
                markers.get(uerm).remove();
                markers.remove(uerm);
            }
            delList.clear();
        }
        // The check reschedules itself every 20 seconds. It stops when an early return finds no
        // markers or the screen is destroyed; makeAMark starts it again when the first marker is
        // added.
        updateMarksDelayed(20 * 1000);
        updateFriendCount();
    }

    /**
     * 生成同路车友标志
     */
    protected void makeAMark(SameRoutFriend uerm) {
        Log.d(TAG, "----makeAMark----");
        // An empty map means no check is scheduled, so the first marker starts the 20-second cycle
        // again.
        if (markers.size() == 0) {
            updateMarksDelayed(20 * 1000);
        }

        // Coordinates arrive as integer microdegrees (31230416 becomes 31.230416) and are
        // converted by UpLoadLocationHelp before plotting.
        LatLng point = new LatLng(uerm.lat / 1e6, uerm.lon / 1e6);
        point = UpLoadLocationHelp.transformGPS(point);
        // A known driver's old marker is removed and redrawn at the new position without speaking.
        // A new driver is announced only if isSyn is false and flag 2 is "1".
        if (markers.containsKey(uerm)) {
            markers.get(uerm).remove();
            markers.remove(uerm);
        } else if (!uerm.isSyn) {
            if ("1".equals(optionStrs[2])) {
                mVoiceManager.playText("车友 " + uerm.userName + " 驶入当前路段", mPlayCallback);
            }
        }
        MarkerOptions options = new MarkerOptions();
        options.position(point);
        // A sex value of 1 gets the male icon; any other value gets the female one.
        if ("1".equals("" + uerm.sex)) {
            options.icon(maleResIcon);
        } else {
            options.icon(femalResIcon);
        }
        options.title(uerm.userName);
        Marker curMarker = aMap.addMarker(options);
        markers.put(uerm, curMarker);
        updateFriendCount();
    }

    protected void sendVoicMsg(String voiceKey) {
        Log.d(TAG, "send voice msg, key: " + voiceKey);
        Log.d(TAG, "send voice msg, record: " + mCurrentRecord);
        // The clip length goes from milliseconds to whole seconds and is packed into a byte. The
        // receiver code is the one left by the drag, and the message is sent only when the parsed
        // device number is nonzero.
        int durance = (int) (mCurrentRecord.getDurance() / 1000);
        RoadVoiceSendMsg rvsm = new RoadVoiceSendMsg();
        rvsm.setDevNo(Integer.parseInt(mobileUser.shortDevNum));
        rvsm.setVoicelen((byte) durance);
        LV voiceId = new LV(voiceKey);
        rvsm.setVoiceId(voiceId);
        rvsm.setRcver(this.voiceReqCode);
        if (rvsm.getDevNo() != 0) {
            Message msg = new Message();
            msg.what = 14;
            msg.obj = rvsm;
            NewSocketManage.sendMessage(msg);
        }
    }

    /**
     * 上传语音
     */
    private void uploadAudio(final Record record) {
        // When the upload finishes, the dialog is dismissed. On success the send sound plays and
        // the returned key is sent, but only for users who have a device number. The clip file is
        // deleted in every case.
        UploadAudioHelper.upload(record.getFilePath(), new UploadListener() {
            @Override
            public void onUploadComplete(UploadResponse response) {
                if (postDataPgb != null && postDataPgb.isShowing()) {
                    postDataPgb.dismiss();
                }
                if (response.isSuccess()) {
                    mSoundEffectHelper.play("0");
                    if (mobileUser != null && !StringUtil.empty(mobileUser.shortDevNum)) {
                        String voiceKey = (String) response.getResult();
                        sendVoicMsg(voiceKey);
                    }
                } else {
                    ToastFactory.toast(RoutNavigation_lx.this, "发送失败", "info");
                }

                record.deleteFile();
            }
        });
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A null fix sends nothing and skips the first-fix block, but the map refresh and speed
        // needle still run.
        if (location != null) {
            UploadLocationInfo uli = new UploadLocationInfo(location, (byte) 0);
            LocationMsg mLocationMsgBody = uli.toLocationMsgBody();
            Message msg = new Message();
            msg.what = 13;
            msg.obj = mLocationMsgBody;
            NewSocketManage.sendMessage(msg);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (postDataPgb != null && postDataPgb.isShowing()) {
                    postDataPgb.dismiss();
                }
                refreshMyLocation();
            }
        });
        // This runs only once per helper flag, on the first real fix. It announces it and, for a
        // user with a device number, sends a single request for the count of nearby users.
        if (mReportHelper.isFirstLocation() && location != null) {
            mReportHelper.setFirstLocation(false);
            mVoiceManager.playText("定位成功", mPlayCallback);

            if (!StringUtil.empty(mobileUser.shortDevNum)) {
                NearUserNumReq nunr = new NearUserNumReq();
                nunr.setDevId(Integer.parseInt(mobileUser.shortDevNum));
                // The request carries the fix as integer microdegrees, for example 31.230416
                // becomes 31230416.
                nunr.setLat((int) (location.getLatitude() * 1e6));
                nunr.setLon((int) (location.getLongitude() * 1e6));
                sendGetNearUserListReq(nunr);
            }
        }
        changeSpeed();
    }

    @Override
    public void onGpsStatusChanged(int event) {
    }

    /*
     * 计算并改变速度指针角度
     */
    private void changeSpeed() {
        // The helper's speed, multiplied by 3.6 (m/s to km/h, going by the factor) and capped at
        // 160, becomes 1.5 degrees per unit in integer math: 20 m/s gives 72, so the needle goes
        // to 108 degrees, and the cap gives at most 240.
        int speed = (int) (mReportHelper.getCurrentSpeed() * 3.6);
        if (speed > 160)
            speed = 160;
        finishAngle = speed * 3 / 2;// 速度乘以1.5换算为指针角度
        changeAngle();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(TAG, "----onProviderEnabled----");
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(TAG, "----onProviderDisabled----");
        // Losing the provider ends the session after a toast, without showing statistics.
        ToastFactory.toast(this, "GPS关闭自动退出语音导航！", "info");
        exitActivity();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    private void recordCompleteUpdateUi() {
        // voiceBtn is disabled for 300 ms after a recording so that a quick new press cannot start
        // a new recording at once.
        mSoundEffectHelper.play("1");

        Log.d(TAG, "---voiceReqCode---:" + voiceReqCode);
        voiceBtn.setEnabled(false);

        voiceRl.setVisibility(View.INVISIBLE);
        roadRl.setVisibility(View.VISIBLE);
        this.compereCb.setPressed(false);
        this.roadFriCb.setPressed(false);
        this.voiceBtn.setPressed(false);
        GlobalThreadManager.runInUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                voiceBtn.setEnabled(true);
            }
        }, 300);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RcvRoadVoiceEvent event) {
        if (event != null && event.getData() != null) {
            if ("1".equals(this.optionStrs[3])) {
                VoiceRoadRcvMsg vrrm = event.getData();
                String url = "http://audio.carapp.example/get.php?id=" + vrrm.getVoiceId().getMsgStr();
                mVoiceManager.playUrl(url, mPlayCallback);
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RcvUserEnterEvent event) {
        if (event != null && event.getData() != null) {
            // The driver's time is set to now in seconds, which keeps the marker alive for 120
            // seconds. uermList keeps the first meeting time because a driver already listed is
            // not added again.
            SameRoutFriend uerm = new SameRoutFriend(event.getData());
            uerm.upLocTime = (int) (System.currentTimeMillis() / 1000);
            makeAMark(uerm);
            if (this.uermList == null) {
                this.uermList = new ArrayList<SameRoutFriend>();
            }
            if (!this.uermList.contains(uerm)) {
                uerm.meetTime = uerm.upLocTime;
                this.uermList.add(uerm);
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RcvRoadInfoEvent event) {
        if (event != null && event.getData() != null) {
            RoadInfoRcvMsg rirm = event.getData();
            // Road info plays unless flag 1 is "0": audio items are streamed by id and text items
            // are spoken. Other content types are ignored.
            if (!"0".equals(this.optionStrs[1])) {
                if (rirm.getRoadInfoContent().getType() == LV.MsgType.AUDIO) {
                    String url = "http://audio.carapp.example/get.php?id=" + rirm.getRoadInfoContent().getMsgStr();
                    mVoiceManager.playUrl(url, mPlayCallback);
                } else if (rirm.getRoadInfoContent().getType() == LV.MsgType.TEXT) {
                    mVoiceManager.playText(rirm.getRoadInfoContent().getMsgStr(), mPlayCallback);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RcvNearUserNumEvent event) {
        // A count of zero is not announced.
        if (event != null && event.getData() != null && event.getData().getUserCount() > 0) {
            String nearReport = getResources().getString(R.string.rout_near_report, event.getData().getUserCount());
            mVoiceManager.playText(nearReport, mPlayCallback);
        }
    }

    public void sendGetNearUserListReq(NearUserNumReq nunr) {
        // A request with a zero device id is not sent.
        if (nunr != null && nunr.getDevId() != 0) {
            Message msg = new Message();
            msg.what = 20;
            msg.obj = nunr;
            NewSocketManage.sendMessage(msg);
        }
    }

    /* 设置标记点点击监听 */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // At most one info window is open at a time: the first open one found is closed before
        // this one opens. Returning false in both branches leaves the map's default marker
        // handling in place.
        if (!marker.isInfoWindowShown()) {
            for (Marker mker : markers.values()) {
                if (mker.isInfoWindowShown()) {
                    mker.hideInfoWindow();
                    break;
                }
            }
            marker.showInfoWindow();
            return false;
        } else {
            marker.hideInfoWindow();
            return false;
        }
    }

    /**
     * 获取接收方选择区域在窗口中的位置
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The target bounds are recomputed on each gain of focus, using the visible part of each
        // view shifted into window coordinates.
        if (hasFocus) {
            if (this.compereCb != null) {
                compereRect = getViewRect(compereCb);
            }

            if (this.roadFriCb != null) {
                roadFriRect = getViewRect(roadFriCb);
            }
        }
    }

    private Rect getViewRect(View v) {
        Rect rect = new Rect();
        v.getLocalVisibleRect(rect);
        int location[] = new int[2];
        // 获取在当前窗口内的绝对坐标
        v.getLocationInWindow(location);
        rect.offset(location[0], location[1]);
        return rect;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The compass appears as soon as the map is rotated and hides only when a camera move ends
        // facing north.
        if (cameraPosition.bearing > 0) {
            aMap.getUiSettings().setCompassEnabled(true);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (cameraPosition.bearing == 0) {
            aMap.getUiSettings().setCompassEnabled(false);
        }
    }

    @Override
    public void onTouch(MotionEvent event) {
        // A press cancels any pending reset and marks the map as touched; lifting the finger
        // schedules the reset for ten seconds later, so camera following resumes only after the
        // map has been left alone.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            GlobalThreadManager.getUiThreadHandler().removeCallbacks(mTouchTimeRunnable);
            isTouchTime = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            GlobalThreadManager.runInUiThreadDelayed(mTouchTimeRunnable, 10 * 1000);
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Called by the map after setUpMap registers this as its LocationSource. Location updates
        // go to this activity's own listener instead of the listener passed in.
        requestLocation();
    }
}
