/*
 * Tests the post-topic screen from end to end. It covers the content length rules, draft caching,
 * choosing a target host and an address, building the photo grid from the camera, album and
 * remover pickers, and posting with photo upload and automatic re-login. The helpers run the real
 * picker activities with the exact intent the screen started and feed their results back through
 * receiveResult, so the request codes and extras are the ones the screen chose. Grid items are
 * ImageInfo objects, and the one with id 0 is the add tile.
 */
package com.fm1031.app;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.czfw.app.R;
import com.fm1031.app.activity.ProgramTopicListActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.common.MultiImageSelectorActivity;
import com.fm1031.app.activity.faq.CompereList;
import com.fm1031.app.activity.faq.PubQuestion_lx;
import com.fm1031.app.activity.faq.SelectMyAdrress;
import com.fm1031.app.activity.rout.RoutStatistics;
import com.fm1031.app.adapter.LocalImageAdapter;
import com.fm1031.app.db.ACache;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.PubToObjectItem;
import com.fm1031.app.util.UserUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PubQuestionTest extends ServerTest {
    private ActivityController<PubQuestion_lx> c;
    private PubQuestion_lx a;

    /** The reverse geocoder answers "西湖区 文三路". */
    @Implements(Geocoder.class)
    public static class WestLakeGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // One address, whose sub-locality and thoroughfare the screen joins into "西湖区文三路附近".
            Address address = new Address(Locale.CHINA);
            address.setSubLocality("西湖区");
            address.setThoroughfare("文三路");
            return Collections.singletonList(address);
        }
    }

    /**
     * Keeps the controller so tests can later drive the lifecycle: pause, stop, destroy and saved
     * state.
     */
    private void open(Intent intent) {
        c = Robolectric.buildActivity(PubQuestion_lx.class, intent).setup();
        a = c.get();
    }

    private void open() {
        open(new Intent());
    }

    private TextView tv(int id) {
        return (TextView) a.findViewById(id);
    }

    private void type(String text) {
        tv(R.id.aqv_msg_et).setText(text);
    }

    /** The tiles' photo paths, "+" for the add tile. */
    private List<String> tiles() {
        List<String> tiles = new ArrayList<>();
        GridView grid = (GridView) a.findViewById(R.id.aqv_pics_gv);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ImageInfo info = (ImageInfo) grid.getAdapter().getItem(i);
            // The add tile has id 0; photo tiles are named by file name so the temp folder paths
            // don't matter.
            tiles.add(info.getId() == 0 ? "+" : new File(info.getData()).getName());
        }
        return tiles;
    }

    private void tapTile(int i) {
        GridView grid = (GridView) a.findViewById(R.id.aqv_pics_gv);
        // The adapter attaches the click handler when it builds a view, so clicking a freshly
        // built view runs the same handler as the tile on screen.
        grid.getAdapter().getView(i, null, grid).performClick();
    }

    /** n photos p1..pn in a new folder, which the device's media store lists. */
    private static File photos(int n) throws Exception {
        // A new temp folder per call keeps the names p1..pn apart between tests. Each file holds
        // "photo i", which the upload test reads back.
        File dir = Files.createTempDirectory("photos").toFile();
        File[] files = new File[n];
        for (int i = 1; i <= n; i++) {
            // Files are numbered from 1, so array index i - 1 holds pi.png.
            files[i - 1] = Files.write(new File(dir, "p" + i + ".png").toPath(), ("photo " + i).getBytes()).toFile();
        }
        MediaStoreProvider.holds(files);
        return dir;
    }

    /** Runs the picker the screen asked for, checks (or unchecks) the given positions, and hands its result back. */
    private ShadowActivity.IntentForResult pick(int... positions) {
        // Takes the activity the screen started for a result; if none was started, this fails.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, asked.intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.image_gv);
        for (int p : positions) {
            // A click toggles the item, so in the remover, where the photos come checked, it
            // unchecks one.
            grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
        }
        // The confirm button sets the picker's result, which is delivered with the original
        // request intent so the request code matches.
        picker.findViewById(R.id.nav_right_btn).performClick();
        shadowOf(a).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return asked;
    }

    private void logIn(String token) {
        // The server's first user gets the token "fresh"; passing any other token here makes the
        // local session stale.
        server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("token", "fresh");
        MobileUser.getInstance().id = 1;
        MobileUser.getInstance().token = token;
    }

    /**
     * Builds an intent that aims the post at a host: toId is the target, and role sets the minimum
     * length.
     */
    private Intent target(int toId, int role) {
        PubToObjectItem item = new PubToObjectItem();
        item.toId = toId;
        item.name = "主持人申";
        item.role = role;
        return new Intent().putExtra("pub_2_info", item);
    }

    @Test
    public void opensDisabledAndKeepsTheDraft() {
        open();
        assertEquals("发话题", tv(R.id.nav_title_tv).getText().toString());
        assertEquals("发布", tv(R.id.nav_right_btn).getText().toString());
        assertFalse(tv(R.id.nav_right_btn).isEnabled());
        type("早高峰北环有点堵");
        // Eight characters are still too short; ten are enough.
        assertFalse(tv(R.id.nav_right_btn).isEnabled());
        type("早高峰北环有点堵车啊");
        assertTrue(tv(R.id.nav_right_btn).isEnabled());
        // Each edit is cached as a draft under tmp_question_cache, and the next screen restores
        // it.
        assertEquals("早高峰北环有点堵车啊", ACache.get(a).getAsString("tmp_question_cache"));
        c.pause().stop().destroy();
        open();
        assertEquals("早高峰北环有点堵车啊", tv(R.id.aqv_msg_et).getText().toString());
        assertTrue(tv(R.id.nav_right_btn).isEnabled());
    }

    @Test
    public void minimumLengthByTarget() {
        open(target(5, 0));
        assertEquals("主持人申", tv(R.id.aq_say_to_tv).getText().toString());
        // A target given by the intent is fixed, so its label can't be tapped to change it.
        assertFalse(tv(R.id.aq_say_to_tv).isClickable());
        type("好");
        // With a role-0 target, a single character is enough.
        assertTrue(tv(R.id.nav_right_btn).isEnabled());
        open(target(11, 1));
        type("早高峰北环有点堵");
        // A role-1 target, like no target, needs more than eight characters.
        assertFalse(tv(R.id.nav_right_btn).isEnabled());
    }

    @Test
    public void targetIsPickedFromTheHosts() throws Exception {
        open();
        tv(R.id.aq_say_to_tv).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CompereList.class.getName(), asked.intent.getComponent().getClassName());
        Activity hosts = Robolectric.buildActivity(CompereList.class, asked.intent).setup().get();
        ListView list = (ListView) hosts.findViewById(R.id.content_lv);
        // The host list loads asynchronously; the test waits for two hosts and then clicks the
        // second.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        shadowOf(a).receiveResult(asked.intent, shadowOf(hosts).getResultCode(), shadowOf(hosts).getResultIntent());
        assertEquals("主持人甴", tv(R.id.aq_say_to_tv).getText().toString());
        // Choosing a target switches the label's left icon to the selected one.
        assertEquals(R.drawable.fp_say_to_icon_selected,
                shadowOf(tv(R.id.aq_say_to_tv).getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    @Config(shadows = WestLakeGeocoder.class)
    public void addressIsGeocodedOrPicked() throws Exception {
        open();
        // The geocoded address only appears after a location fix, so the test waits for it.
        waitUntil(() -> "西湖区文三路附近".equals(tv(R.id.aq_my_address_tv).getText().toString()));
        tv(R.id.aq_my_address_tv).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        Activity select = Robolectric.buildActivity(SelectMyAdrress.class, asked.intent).setup().get();
        // Confirming with the field empty shows a toast and sets no result.
        select.findViewById(R.id.address_ok_btn).performClick();
        assertEquals("请输入位置", ShadowToast.getTextOfLatestToast());
        ((TextView) select.findViewById(R.id.address_et)).setText("武林广场");
        select.findViewById(R.id.address_ok_btn).performClick();
        shadowOf(a).receiveResult(asked.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("武林广场", tv(R.id.aq_my_address_tv).getText().toString());
        assertEquals(R.drawable.fp_address_icon_selected,
                shadowOf(tv(R.id.aq_my_address_tv).getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void photosFromCameraAlbumAndRemover() throws Exception {
        open();
        assertEquals(Collections.singletonList("+"), tiles());
        tapTile(0);
        // Tapping the add tile opens a menu whose first item is the camera.
        assertEquals("拍照", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Camera requests use request code 1.
        assertEquals(1, camera.requestCode);
        // No camera runs, so the test writes the file the screen will read before delivering the
        // result.
        Files.write(new File(LocalImageAdapter.imgFileName).toPath(), "shot".getBytes());
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        String shot = new File(LocalImageAdapter.imgFileName).getName();
        assertEquals(Arrays.asList(shot, "+"), tiles());

        // Tile 1 is now the add tile, and item 1 of its menu opens the album.
        tapTile(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        photos(3);
        ShadowActivity.IntentForResult album = pick(0, 2);
        assertEquals(0, album.requestCode);
        // The album may add 8 more photos: nine in all, minus the camera shot.
        assertEquals(8, album.intent.getIntExtra("max_select_count", 0));
        // Positions 0 and 2 give p1 and p3, added after the shot.
        assertEquals(Arrays.asList(shot, "p1.png", "p3.png", "+"), tiles());

        // the remover: the photos come checked, unchecking one removes it
        tapTile(1);
        ShadowActivity.IntentForResult remover = pick(1);
        // The remover answers with its own request code. The grid afterwards is the shot and p3,
        // so its result replaced the photo list instead of adding to it.
        assertEquals(PubQuestion_lx.REQUEST_REMOVE, remover.requestCode);
        assertEquals(Arrays.asList(shot, "p3.png", "+"), tiles());

        // the system ends the app behind the camera: its state comes back parcelled
        type("北环高架东向西车很多");
        Bundle state = new Bundle();
        // State is saved after pause and before stop, as the platform does, and then the activity
        // is destroyed.
        c.pause().saveInstanceState(state).stop().destroy();
        // Writing the bundle to a Parcel and reading it back means every restored value must
        // survive parcelling.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        // A new controller, with no intent and restored from that bundle, must rebuild the same
        // tiles and text.
        c = Robolectric.buildActivity(PubQuestion_lx.class).setup(parcel.readBundle());
        a = c.get();
        assertEquals(Arrays.asList(shot, "p3.png", "+"), tiles());
        assertEquals("北环高架东向西车很多", tv(R.id.aqv_msg_et).getText().toString());
    }

    @Test
    public void nineAtMostAndTheAddTileLast() throws Exception {
        open();
        photos(10);
        tapTile(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Ten picks against a limit of nine: the tenth is refused with a toast.
        pick(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(9, tiles().size());
        // With nine photos, the add tile is left out.
        assertFalse(tiles().contains("+"));
        // Tile 0 is a photo, so tapping it opens the remover rather than the menu.
        tapTile(0);
        // Unchecking one photo leaves eight, and the add tile comes back in last place.
        pick(8);
        assertEquals(9, tiles().size());
        assertEquals("+", tiles().get(8));
    }

    @Test
    public void pickerCameraTileReturnsTheShot() throws Exception {
        photos(2);
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, new Intent()
                .putExtra("show_camera", true).putExtra("max_select_count", 1).putExtra("select_count_mode", 0)).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.image_gv);
        // Two photos plus the camera tile at position 0.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString(),
                "file://" + shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result").get(0));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void postUploadsThePhotoThenPosts() throws Exception {
        logIn("fresh");
        File snapshot = new File(photos(1), "p1.png");
        // A snapshot path in the intent starts the screen with that file as a photo tile.
        open(new Intent().putExtra("snapshot_img_path", snapshot.getPath()));
        type("北环高架东向西车很多");
        a.findViewById(R.id.nav_right_btn).performClick();
        waitUntil(() -> a.isFinishing());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // A successful post clears the draft to an empty string.
        assertEquals("", ACache.get(a).getAsString("tmp_question_cache"));
        JsonObject q = server.data.getAsJsonArray("questions").get(0).getAsJsonObject();
        // the new post heads the topic list
        Activity topics = Robolectric.buildActivity(ProgramTopicListActivity.class).setup().get();
        ListView list = (ListView) topics.findViewById(R.id.list_lv);
        waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("北环高架东向西车很多", ((TextView) row.findViewById(R.id.qli_content_tv)).getText().toString());
        assertEquals("driver", q.get("userName").getAsString());
        assertEquals("1", q.get("status").getAsString());
        // The stored question names its upload by key, and the upload under that key holds the
        // file's bytes, "photo 1".
        String name = q.getAsJsonArray("pic").get(0).getAsJsonObject().get("pic_url").getAsString();
        assertEquals("photo 1", new String(server.uploads.get(name)));
    }

    @Test
    @Config(shadows = WestLakeGeocoder.class)
    public void postParametersWithAndWithoutTarget() throws Exception {
        logIn("fresh");
        open(target(11, 1));
        waitUntil(() -> "西湖区文三路附近".equals(tv(R.id.aq_my_address_tv).getText().toString()));
        // The content starts with the target's name, which is cut off before sending; that is why
        // the sent content starts with a space.
        type("主持人申 北环高架东向西车很多");
        a.findViewById(R.id.nav_right_btn).performClick();
        waitUntil(() -> a.isFinishing());
        // role, toId and the street go with the post, together with the fresh token.
        assertEquals(1, hits("/v33/Questions/add {content= 北环高架东向西车很多, is_public=1, role=1, street=西湖区文三路附近, toId=11, token=fresh, userId=1}"));
        assertEquals("主持人申", server.data.getAsJsonArray("questions").get(0).getAsJsonObject().get("toUserName").getAsString());

        // With location turned off, the post carries no street, even though the address label is
        // still filled.
        BaseApp.mApp.kv.put("location_is_open", false).commit();
        open();
        waitUntil(() -> "西湖区文三路附近".equals(tv(R.id.aq_my_address_tv).getText().toString()));
        type("北环高架东向西车很多");
        a.findViewById(R.id.nav_right_btn).performClick();
        waitUntil(() -> a.isFinishing());
        // With no target, the post carries role 0 and toId 0.
        assertEquals(1, hits("/v33/Questions/add {content=北环高架东向西车很多, is_public=1, role=0, toId=0, token=fresh, userId=1}"));

        open();
        // With nothing typed, the post is refused and the screen stays open.
        a.findViewById(R.id.nav_right_btn).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void staleSessionLogsInAgainAndPosts() throws Exception {
        // The local token "stale" differs from the server's, so the first add request fails.
        logIn("stale");
        int before = server.data.getAsJsonArray("questions").size();
        // A stored user name and password let the screen log in again by itself.
        BaseApp.mApp.kv.put("userName", "driver").commit();
        UserUtil.savePwd("123456");
        open();
        type("北环高架东向西车很多");
        a.findViewById(R.id.nav_right_btn).performClick();
        waitUntil(() -> a.isFinishing());
        assertEquals(1, hits("/v33/User/login"));
        // There are two add requests, before and after the login, but only one question is stored.
        assertEquals(2, hits("/v33/Questions/add"));
        assertEquals(before + 1, server.data.getAsJsonArray("questions").size());
    }

    @Test
    public void emotionPanelAndKeyboardSwitch() {
        open();
        View panel = a.findViewById(R.id.chat_eiv_inputview);
        // The emotion button shows the panel and swaps itself for the keyboard button; the
        // keyboard button reverses both.
        a.findViewById(R.id.pq_emotion_ib).performClick();
        assertTrue(panel.isShown());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pq_key_ib).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.pq_emotion_ib).getVisibility());
        a.findViewById(R.id.pq_key_ib).performClick();
        assertFalse(panel.isShown());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pq_emotion_ib).getVisibility());
        a.findViewById(R.id.pq_emotion_ib).performClick();
        // The first back closes the open panel; only the second back finishes the screen.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(panel.isShown());
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void rideShareOpensWithTheSnapshot() {
        Activity stats = Robolectric.buildActivity(RoutStatistics.class).setup().get();
        stats.findViewById(R.id.share_tv).performClick();
        // The share waits before starting the post screen, so the looper is run 400 ms ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent share = shadowOf(stats).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(PubQuestion_lx.class.getName(), share.getComponent().getClassName());
        open(share);
        // The shared snapshot becomes the only photo tile.
        assertEquals(Arrays.asList("ahedy__screen.png", "+"), tiles());
        // A snapshot path that does not exist adds no tile.
        open(new Intent().putExtra("snapshot_img_path", share.getStringExtra("snapshot_img_path") + ".gone"));
        assertEquals(Collections.singletonList("+"), tiles());
    }
}
