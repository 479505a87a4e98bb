/*
 * Runs the voice navigation screen against the test server's road socket and HTTP hosts, with a
 * second driver, lady, connected on her own socket. The open helper logs the driver in and starts
 * navigation from the road conditions screen. The fix helper then feeds network locations 10 s
 * apart, while ladySends and ladyGets write and read the length-prefixed binary frames the road
 * socket carries. Tests check position reports, the markers and camera, the nearby-driver list and
 * its timeout, hold-to-talk recording and upload, queued playback of voices and road info,
 * options, and the ride summary. close releases the screen and lady's socket after each test.
 */
package com.fm1031.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;
import com.czfw.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.faq.PubQuestion_lx;
import com.fm1031.app.activity.rout.AudioCacheManager;
import com.fm1031.app.activity.rout.RoadConditionActivity;
import com.fm1031.app.activity.rout.RoutFriendList;
import com.fm1031.app.activity.rout.RoutNavigation_lx;
import com.fm1031.app.activity.rout.RoutReportOptions;
import com.fm1031.app.activity.rout.RoutStatistics;
import com.fm1031.app.activity.rout.SameRoutFriend;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.upload.UploadAudioHelper;
import com.fm1031.app.util.voice.VoiceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// the screen's clock (System.currentTimeMillis) follows the looper's, as its classes are instrumented
@Config(instrumentedPackages = "com.fm1031.app.activity.rout")
@RunWith(RobolectricTestRunner.class)
public class RoutNavigationTest extends ServerTest {
    private ActivityController<RoutNavigation_lx> nav;
    private RoutNavigation_lx a;
    private AMap map;
    /**
     * Fake location time in seconds; each fix adds 10.
     */
    private long clock;
    /**
     * Opened lazily by the first ladySends and closed after the test.
     */
    private Socket lady;
    private DataOutputStream ladyOut;
    private DataInputStream ladyIn;

    @After
    public void close() throws IOException {
        // Tests that destroy the screen themselves set nav to null, so it is not destroyed twice.
        if (nav != null) {
            nav.pause().stop().destroy();
        }
        if (lady != null) {
            lady.close();
        }
    }

    /** The driver (device devNum), logged in, starts voice navigation from the road conditions screen. */
    private void open(String devNum) {
        MobileUser user = MobileUser.getInstance();
        user.id = 1;
        user.userName = "driver";
        user.sex = 1;
        // The device number goes out with each position report; "0" and "" are tested separately.
        user.shortDevNum = devNum;
        Activity road = Robolectric.buildActivity(RoadConditionActivity.class).setup().get();
        LocationManager lm = (LocationManager) road.getSystemService(Context.LOCATION_SERVICE);
        // Enables the network provider that fix sends its locations through.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        road.findViewById(R.id.voice_nav_btn).performClick();
        // Navigation is opened with the exact intent the road screen started.
        nav = Robolectric.buildActivity(RoutNavigation_lx.class, shadowOf(road).getNextStartedActivity()).setup();
        nav.windowFocusChanged(true);
        a = nav.get();
        map = ((MapView) a.findViewById(R.id.mapview)).getMap();
    }

    /** A fix from the platform's location service, 10 s after the last. */
    private void fix(double lat, double lon, float speed) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        // 30 m accuracy, which the screen draws as the radius of the accuracy circle.
        l.setAccuracy(30);
        clock += 10;
        // Wall time in ms and elapsed time in ns both follow clock, so the third fix, for example,
        // carries 30000 ms and 30e9 ns, 10 s after the second.
        l.setTime(clock * 1000);
        l.setElapsedRealtimeNanos(clock * 1000000000L);
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Listener callbacks run on the main looper, so the looper is idled before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The other driver, lady (device 1002), on her own road socket: sends a frame as the app writes them. */
    private void ladySends(Object... fields) throws IOException {
        if (lady == null) {
            // A 10 s read timeout makes a missing frame fail the test instead of hanging it.
            lady = new Socket("127.0.0.1", server.roadPort);
            lady.setSoTimeout(10000);
            ladyOut = new DataOutputStream(lady.getOutputStream());
            ladyIn = new DataInputStream(lady.getInputStream());
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // A Byte is written as one byte and an Integer as four big-endian bytes; anything else is
        // cast to String and written in writeUTF form, a two-byte length followed by modified
        // UTF-8.
        for (Object f : fields) {
            if (f instanceof Byte) {
                d.writeByte((Byte) f);
            } else if (f instanceof Integer) {
                d.writeInt((Integer) f);
            } else {
                d.writeUTF((String) f);
            }
        }
        // Each frame is its payload length as a four-byte int, then the payload; building the
        // payload first makes the length known.
        ladyOut.writeInt(b.size());
        b.writeTo(ladyOut);
        ladyOut.flush();
    }

    private void ladyAt(int lat, int lon) throws IOException {
        // Coordinates go as integers in millionths of a degree, so 30270000 is 30.27.
        ladySends((byte) 13, 1002, lat, lon, 0, 0, (byte) 0);
    }

    /** The next frame lady gets, which has this what-code; after the code. */
    private DataInputStream ladyGets(int what) throws IOException {
        // Reads one whole length-prefixed frame and checks its first byte, so any other frame
        // arriving first fails the assertion.
        byte[] frame = new byte[ladyIn.readInt()];
        ladyIn.readFully(frame);
        DataInputStream d = new DataInputStream(new ByteArrayInputStream(frame));
        assertEquals(what, d.readByte());
        return d;
    }

    private Marker marker(int icon) {
        for (Marker m : map.getMapScreenMarkers()) {
            // Matches markers by icon resource and returns the first match, or null when there is
            // none.
            if (m.getOptions().getIcon().getResId() == icon) {
                return m;
            }
        }
        return null;
    }

    private List<String> spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // With no TTS instance yet, nothing has been spoken.
        return tts == null ? new ArrayList<String>() : shadowOf(tts).getSpokenTextList();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes the whole response body a single token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private void touch(int action, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Touches the view's centre in window coordinates and dispatches through the activity, so
        // the screen's own touch handling sees the event.
        MotionEvent e = MotionEvent.obtain(0, 0, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
        a.dispatchTouchEvent(e);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the voice button for seconds, with the finger over the view, and lets go; the recorder's file gets bytes. */
    private void talk(int seconds, View over, byte[] audio) throws IOException {
        // the button is off for a moment after the last recording
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        View voiceBtn = a.findViewById(R.id.voice_btn);
        touch(MotionEvent.ACTION_DOWN, voiceBtn);
        touch(MotionEvent.ACTION_MOVE, over);
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
        // The recorder is read from VoiceManager's private field, and its output file is filled
        // before release so the upload sends these exact bytes.
        MediaRecorder recorder = ReflectionHelpers.getField(VoiceManager.getInstance(), "mRecorder");
        try (FileOutputStream out = new FileOutputStream(shadowOf(recorder).getOutputPath())) {
            out.write(audio);
        }
        // Where the finger is released decides the outcome: voice_info_tv sends, compere_cb keeps
        // the voice for the host, and road_friend_cb cancels.
        touch(MotionEvent.ACTION_UP, over);
    }

    @Test
    public void aFixIsReportedShownAndAnnounced() throws Exception {
        // Lady reports before the driver opens, so she is already nearby when the first count is
        // requested.
        ladyAt(30270000, 120150000);
        open("1001");
        fix(30.27, 120.151, 0);
        // One fix gives one position report (what 13) and one near-count request (what 20), both
        // from device 1001.
        waitUntil(() -> hits("road/13 1001") == 1 && hits("road/20 1001") == 1);
        Marker me = marker(R.drawable.icon_my);
        assertEquals(30.27, me.getPosition().latitude, 1e-9);
        assertEquals(120.151, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals("定位成功", spoken().get(0));
        // The near count, one driver for lady, is both spoken and shown.
        waitUntil(() -> spoken().contains("附近有1位车友"));
        assertEquals("附近有1位车友", text(R.id.nav_info_tv));
        // a map touched in the last 10 s keeps its camera; the reset button re-centres once
        View mapView = a.findViewById(R.id.mapview);
        touch(MotionEvent.ACTION_DOWN, mapView);
        touch(MotionEvent.ACTION_UP, mapView);
        // After the map touch, the marker and the accuracy circle follow the fix, but the camera
        // stays on 30.27.
        fix(30.28, 120.16, 0);
        assertEquals(30.28, me.getPosition().latitude, 1e-9);
        Circle accuracy = ReflectionHelpers.getField(a, "locationCircle");
        assertEquals(30.28, accuracy.getCenter().latitude, 1e-9);
        assertEquals(30, accuracy.getRadius(), 0);
        assertEquals(30.27, map.getCameraPosition().target.latitude, 1e-9);
        // After reset, the next fix moves the camera to 30.29, but the fix at 30.30 leaves it
        // there. Only once the looper is 11 s further on does the fix at 30.31 move the camera
        // again.
        a.findViewById(R.id.rout_reset_location_btn).performClick();
        fix(30.29, 120.17, 0);
        assertEquals(30.29, map.getCameraPosition().target.latitude, 1e-9);
        fix(30.30, 120.18, 0);
        assertEquals(30.29, map.getCameraPosition().target.latitude, 1e-9);
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        fix(30.31, 120.19, 0);
        assertEquals(30.31, map.getCameraPosition().target.latitude, 1e-9);
        // Five fixes give five reports, while the near count was requested only once.
        waitUntil(() -> hits("road/13 1001") == 5);
        assertEquals(1, hits("road/20"));
    }

    @Test
    public void driversNearbyAreMarkedListedAndDroppedWhenQuiet() throws Exception {
        open("1001");
        fix(30.27, 120.15, 0);
        waitUntil(() -> hits("road/13 1001") == 1);
        // Lady at 30.271, roughly 110 m north of the driver.
        ladyAt(30271000, 120150000);
        waitUntil(() -> "1人".equals(text(R.id.onroud_iv)));
        Marker m = marker(R.drawable.rout_map_femal);
        assertEquals("lady", m.getTitle());
        waitUntil(() -> spoken().contains("车友 lady 驶入当前路段"));
        // a tap shows the info window, a second hides it
        a.onMarkerClick(m);
        assertTrue(m.isInfoWindowShown());
        a.onMarkerClick(m);
        assertFalse(m.isInfoWindowShown());
        a.findViewById(R.id.onroud_iv).performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(RoutFriendList.class.getName(), list.getComponent().getClassName());
        Activity friends = Robolectric.buildActivity(RoutFriendList.class, list).setup().get();
        assertEquals("同路车友", ((TextView) friends.findViewById(R.id.nav_title_tv)).getText().toString());
        assertEquals("lady", ((ListView) friends.findViewById(R.id.content_lv)).getAdapter().getItem(0));
        // not heard of for 2 minutes: the 20-second check drops her
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.SECONDS);
        // 100 s after her last report she is still counted.
        assertEquals("1人", text(R.id.onroud_iv));
        // At 141 s she is gone, and so is her marker: the check run after 120 s dropped her.
        shadowOf(Looper.getMainLooper()).idleFor(41, TimeUnit.SECONDS);
        assertEquals("0人", text(R.id.onroud_iv));
        assertEquals(null, marker(R.drawable.rout_map_femal));
        // closed, the screen leaves no check behind
        nav.pause().stop().destroy();
        nav = null;
        shadowOf(Looper.getMainLooper()).idle();
        // A ZERO next-task time means the looper holds no scheduled task, so the periodic check
        // was cancelled with the screen.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void holdToTalkSendsToDriversOrHost() throws Exception {
        open("1001");
        fix(30.27, 120.15, 0);
        waitUntil(() -> hits("road/13 1001") == 1);
        ladyAt(30271000, 120150000);
        // When lady reports, she receives a frame 15 carrying the driver's device number 1001.
        assertEquals(1001, ladyGets(15).readInt());
        // released elsewhere: uploaded, and the server hands the key to the drivers near
        byte[] audio = "AMR-voice".getBytes("UTF-8");
        talk(2, a.findViewById(R.id.voice_info_tv), audio);
        // A 2 s hold is shown as its length.
        assertEquals("----2s----", text(R.id.voice_info_tv2));
        waitUntil(() -> hits("road/14 1001") == 1);
        DataInputStream voice = ladyGets(16);
        // Lady's frame 16 carries a byte 0 and then the upload key, and fetching that key returns
        // the recorded bytes.
        assertEquals(0, voice.readByte());
        assertEquals("AMR-voice", get("http://audio.carapp.example/get.php?id=" + voice.readUTF()));
        // released over the host: kept for the host; over the cancel area: dropped, neither uploaded nor sent
        talk(2, a.findViewById(R.id.compere_cb), audio);
        waitUntil(() -> server.road.hostVoices.size() == 1);
        talk(2, a.findViewById(R.id.road_friend_cb), audio);
        // A cancelled release shows no progress dialog.
        assertFalse(a.postDataPgb.isShowing());
        fix(30.27, 120.15, 0);
        // The next frame lady gets after this fix is a 15, so neither the host voice nor the
        // cancelled voice reached her.
        assertEquals(1001, ladyGets(15).readInt());
        // Two uploads, for the sent voice and the host voice; the cancelled voice made none.
        assertEquals(2, server.uploads.size());
        assertEquals(2, hits("road/14"));
        assertEquals(1, server.road.hostVoices.size());
        // too short
        talk(0, a.findViewById(R.id.voice_info_tv), audio);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
    }

    /** Puts the bytes on the upload host as the app does, and gives their key. */
    private String upload(byte[] bytes) throws Exception {
        File f = File.createTempFile("voice", ".amr");
        Files.write(f.toPath(), bytes);
        // A one-element array lets the callback store the key, which is the result cast to String.
        String[] key = {null};
        UploadAudioHelper.upload(f.getPath(), r -> key[0] = (String) r.getResult());
        waitUntil(() -> key[0] != null);
        return key[0];
    }

    @Test
    public void voicesAndRoadInfoArePlayedInTurn() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player reports a 3000 ms duration, so lady's voice ends 3 s after it starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Each new player's shadow is collected in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        open("1001");
        fix(30.27, 120.15, 0);
        waitUntil(() -> hits("road/13 1001") == 1);
        ladyAt(30271000, 120150000);
        waitUntil(() -> "1人".equals(text(R.id.onroud_iv)));
        // lady's voice: fetched from its address into the audio cache and played
        String key = upload("lady-voice".getBytes("UTF-8"));
        // A what-14 frame from device 1002 with the key: lady's voice.
        ladySends((byte) 14, 1002, (byte) 3, (byte) 0, key, (byte) 0);
        waitUntil(() -> players.size() == 1 && players.get(0).isReallyPlaying());
        // The key is fetched once, saved in the audio cache under its URL, and played from the
        // cached file.
        assertEquals(1, hits("/get.php {id=" + key + "}"));
        String url = "http://audio.carapp.example/get.php?id=" + key;
        File cached = AudioCacheManager.getInstance(a).getFile(url);
        assertEquals("lady-voice", new String(Files.readAllBytes(cached.toPath()), "UTF-8"));
        assertEquals(DataSource.toDataSource(cached.getPath()), players.get(0).getDataSource());
        // road info, a text and then audio, waits for the voice to end
        assertEquals("{\"state\":200,\"data\":2}", get("http://road.example/road/info?text=" + URLEncoder.encode("前方拥堵", "UTF-8")));
        get("http://road.example/road/info?audio=" + key);
        // Both road info items wait in the queue while lady's voice plays, and the text has not
        // been spoken yet.
        waitUntil(() -> ((List<?>) ReflectionHelpers.getField(VoiceManager.getInstance(), "mQueue")).size() == 2);
        assertFalse(spoken().contains("前方拥堵"));
        // Moving 3 s, the voice's length, ends the voice; the text is then spoken and shown, and
        // the audio item gets the second player.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        waitUntil(() -> spoken().contains("前方拥堵") && players.size() == 2);
        assertEquals("前方拥堵", text(R.id.nav_info_tv));
        // There is still only one fetch: the audio item has the same key and URL, so it plays from
        // the cache.
        assertEquals(1, hits("/get.php"));
    }

    /** The options screen from the navigation, its automatic report switch set, and its result given back. */
    private void autoReport(boolean on) {
        // The options screen sends its result intent, carrying the checkbox state, back to
        // navigation.
        a.findViewById(R.id.options_tv).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(RoutReportOptions.class.getName(), intent.getComponent().getClassName());
        Activity options = Robolectric.buildActivity(RoutReportOptions.class, intent).setup().get();
        ((CheckBox) options.findViewById(R.id.report_auto_cb)).setChecked(on);
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, shadowOf(options).getResultIntent());
    }

    @Test
    public void optionsPersistAndTurnTheReportOffAndOn() throws Exception {
        open("1001");
        fix(30.27, 120.15, 0);
        waitUntil(() -> hits("road/13 1001") == 1);
        autoReport(false);
        // Turning auto report off sets the first flag to 0; the other three stay 1.
        assertEquals("0111", BaseApp.mApp.kv.getString("reportOption", ""));
        get("http://road.example/road/info?text=off");
        // lady arrives after the road info: when she is marked, the road info was handled
        ladyAt(30271000, 120150000);
        waitUntil(() -> "1人".equals(text(R.id.onroud_iv)));
        autoReport(true);
        assertEquals("1111", BaseApp.mApp.kv.getString("reportOption", ""));
        get("http://road.example/road/info?text=on");
        waitUntil(() -> spoken().contains("on"));
        // Only the fix message and "on" were spoken: the road info sent while auto report was off
        // was never spoken.
        assertEquals(Arrays.asList("定位成功", "on"), spoken());
    }

    @Test
    public void trafficFollowsTheToggleAndPersists() {
        open("1001");
        // Toggling traffic turns on the map's traffic layer and saves the setting.
        a.findViewById(R.id.gd_rout_tb).performClick();
        assertTrue(map.isTrafficEnabled());
        nav.pause().stop().destroy();
        open("1001");
        // After reopening, the toggle and the layer come back on from the saved setting.
        assertTrue(((CompoundButton) a.findViewById(R.id.gd_rout_tb)).isChecked());
        assertTrue(map.isTrafficEnabled());
        a.findViewById(R.id.gd_rout_tb).performClick();
        assertFalse(map.isTrafficEnabled());
        assertFalse(BaseApp.mApp.kv.getBoolean("trafficEnabled", true));
    }

    @Test
    public void aPhotoTakenOpensAPost() {
        open("1001");
        a.findViewById(R.id.photo_iv).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A null result intent is enough, because the photo is at the output Uri the screen chose.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent post = shadowOf(a).getNextStartedActivity();
        assertEquals(PubQuestion_lx.class.getName(), post.getComponent().getClassName());
        // The post screen gets that Uri's file path as its snapshot.
        assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), post.getStringExtra("snapshot_img_path"));
    }

    @Test
    public void backShowsTheRideAndOkEndsIt() throws Exception {
        open("1001");
        // Two fixes at 10 m/s, 0.001° of longitude apart.
        fix(30.27, 120.15, 10);
        fix(30.27, 120.151, 10);
        // recreated (as on rotation), the ride goes on where it was
        nav.recreate();
        a = nav.get();
        // Two fixes give two reports across the recreate.
        waitUntil(() -> hits("road/13 1001") == 2);
        ladyAt(30271000, 120150000);
        waitUntil(() -> "1人".equals(text(R.id.onroud_iv)));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent stats = shadowOf(a).getNextStartedActivity();
        assertEquals(RoutStatistics.class.getName(), stats.getComponent().getClassName());
        // Both fixes are counted. At latitude 30.27, 0.001° of longitude is about 96 m, and 9.6
        // m/s times 3.6 is 34.56 km/h, given as 34.
        assertEquals(2, stats.getIntExtra("locationNumber", 0));
        // 96 m in 10 s: 34 km/h
        assertEquals(34, stats.getIntExtra("speed", 0));
        assertEquals("lady", ((ArrayList<SameRoutFriend>) stats.getSerializableExtra("friendList")).get(0).userName);
        // The summary opens without finishing the screen; only its OK result ends the ride and
        // shuts down speech.
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(stats, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void optionFlagsSilenceRoadInfoEntriesAndVoices() throws Exception {
        // Only the first of the four flags is on, and with it neither voices nor road info are
        // played.
        BaseApp.mApp.kv.put("reportOption", "1000");
        BaseApp.mApp.kv.commit();
        open("1001");
        fix(30.27, 120.15, 0);
        waitUntil(() -> hits("road/13 1001") == 1);
        ladyAt(30271000, 120150000);
        waitUntil(() -> "1人".equals(text(R.id.onroud_iv)));
        ladySends((byte) 14, 1002, (byte) 3, (byte) 0, upload(new byte[]{1}), (byte) 0);
        get("http://road.example/road/info?text=" + URLEncoder.encode("前方拥堵", "UTF-8"));
        // lady moves on: her voice and the road info, sent before, have been handled
        double was = marker(R.drawable.rout_map_femal).getPosition().latitude;
        ladyAt(30272000, 120150000);
        waitUntil(() -> marker(R.drawable.rout_map_femal).getPosition().latitude > was);
        // Nothing but the fix message was spoken, and the voice was never fetched.
        assertEquals(Arrays.asList("定位成功"), spoken());
        assertEquals(0, hits("/get.php"));
    }

    @Test
    public void theNeedleTurnsWithSpeedUpTo160() {
        open("1001");
        View needle = a.findViewById(R.id.speed_pointer_iv);
        fix(30.27, 120.15, 10);
        // 10 m/s is 36 km/h: 54 degrees
        assertEquals(54f, (float) ReflectionHelpers.getField(needle.getAnimation(), "mToDegrees"), 0);
        fix(30.27, 120.15, 50);
        // The needle turns 1.5° per km/h. 50 m/s is 180 km/h, which is held at 160, giving 240
        // degrees.
        assertEquals(240f, (float) ReflectionHelpers.getField(needle.getAnimation(), "mToDegrees"), 0);
    }

    @Test
    public void nearCountIsAskedOnlyWithADeviceNumber() throws Exception {
        // With device number "0", positions are still reported but no near count is requested.
        open("0");
        fix(30.27, 120.15, 0);
        waitUntil(() -> hits("road/13 0") == 1);
        assertEquals(0, hits("road/20"));
        assertEquals("定位成功", spoken().get(0));
        // nor without one
        nav.pause().stop().destroy();
        // An empty device number is reported as "0", so this report is the second hit for "road/13
        // 0".
        open("");
        fix(30.28, 120.15, 0);
        waitUntil(() -> hits("road/13 0") == 2);
        assertEquals(0, hits("road/20"));
    }
}
