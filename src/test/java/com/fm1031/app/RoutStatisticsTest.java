/*
 * Robolectric tests of the ride statistics screen, run against the loopback stub server that
 * ServerTest starts from its data file. Each test builds the activity through open, which fills
 * the intent extras and runs the main looper until the body shows. It then reads views through
 * text, or clicks them and checks the intent that was started. The ranking saved in
 * BaseApp.mApp.kv and the rides the server keeps both carry over between screens opened within one
 * test, and the rise and fall case depends on that.
 */
package com.fm1031.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ahedy.app.im.protocol.road.UserEnterRcvMsg;
import com.czfw.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.faq.PubQuestion_lx;
import com.fm1031.app.activity.rout.RoutFriendList;
import com.fm1031.app.activity.rout.RoutStatistics;
import com.fm1031.app.activity.rout.SameRoutFriend;
import com.fm1031.app.activity.web.RoutDarenWeb;
import com.fm1031.app.util.ScreenUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoutStatisticsTest extends ServerTest {
    private RoutStatistics a;

    /** Opens the statistics of a ride with this many fixes, as voice navigation does, and waits for the body. */
    private void open(int locationNumber, ArrayList<SameRoutFriend> friends) throws Exception {
        Intent intent = new Intent(BaseApp.mApp, RoutStatistics.class).putExtra("locationNumber", locationNumber);
        // A null list leaves friendList out of the intent entirely, which the screen shows as 0
        // drivers met.
        if (friends != null) {
            intent.putExtra("friendList", friends);
        }
        // setup takes the activity through create, start and resume, but the statistics arrive
        // later from the server, hence the wait.
        a = Robolectric.buildActivity(RoutStatistics.class, intent).setup().get();
        waitUntil(() -> a.findViewById(R.id.body_v).getVisibility() == View.VISIBLE);
    }

    /**
     * Builds the met drivers in argument order with ids counting from 1, so met("lady", "driver")
     * gives ids 1 and 2; the other message fields are the same for every entry.
     */
    private ArrayList<SameRoutFriend> met(String... names) {
        ArrayList<SameRoutFriend> friends = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            friends.add(new SameRoutFriend(new UserEnterRcvMsg(i + 1, names[i], 1, 0, 0)));
        }
        return friends;
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void rideIsRankedAmongTheKeptRides() throws Exception {
        open(200, met("lady"));
        // Exactly one ranking request goes out, and its logged parameters carry the fix count with
        // type 0.
        assertEquals(1, hits("/v33/Road/ranking {locationNumber=200, type=0}"));
        // the data file keeps rides of 300 and 100 fixes
        assertEquals("第2位", text(R.id.ranking_tv));
        // The count of one follows from the single friend passed to open.
        assertEquals("行驶途中偶遇了1位车友", text(R.id.rout_count_tv));
        // a first ride shows a rise of 0, and its ranking is kept
        assertEquals("比上次排行上升0位", text(R.id.up_count_tv));
        // The kept ranking is what the next ride's rise or fall is measured against.
        assertEquals(2, BaseApp.mApp.kv.getInt("ranking", 0));
    }

    @Test
    public void riseAndFallAgainstTheKeptRanking() throws Exception {
        // The first ride of 250 ranks 2nd behind 300, so 2 becomes the kept ranking.
        open(250, null);
        // the server kept the ride of 250 fixes too
        open(50, null);
        // With 300, 250 and 100 on the server, 50 comes last at place 4; against the kept 2 that
        // is a fall of 4 - 2 = 2.
        assertEquals("第4位", text(R.id.ranking_tv));
        assertEquals("比上次排行下降2位", text(R.id.up_count_tv));
        open(400, null);
        // The 50 ride was kept as well, so 400 tops five rides at place 1, a rise of 4 - 1 = 3
        // from the ranking kept by the previous screen.
        assertEquals("比上次排行上升3位", text(R.id.up_count_tv));
        assertEquals("行驶途中偶遇了0位车友", text(R.id.rout_count_tv));
    }

    @Test
    public void rankingNumberIsLarge() throws Exception {
        open(200, null);
        Spanned s = (Spanned) ((TextView) a.findViewById(R.id.ranking_tv)).getText();
        AbsoluteSizeSpan[] spans = s.getSpans(0, s.length(), AbsoluteSizeSpan.class);
        // The ranking text 第2位 is three characters, each under its own size span.
        assertEquals(3, spans.length);
        // Each row holds start, end and size in sp: only the digit at index 1 is 48 sp and the
        // characters around it are 16 sp, and the sizes are compared after conversion to pixels
        // for this activity.
        int[][] expected = {{0, 1, 16}, {1, 2, 48}, {2, 3, 16}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], s.getSpanStart(spans[i]));
            assertEquals(expected[i][1], s.getSpanEnd(spans[i]));
            assertEquals(ScreenUtil.sp2px(a, expected[i][2]), spans[i].getSize());
        }
    }

    @Test
    public void failedRequestClosesTheScreen() throws Exception {
        // Stopping the server before the activity is built makes its statistics request fail, and
        // no extras are passed here.
        server.stop();
        a = Robolectric.buildActivity(RoutStatistics.class).setup().get();
        // The body staying invisible shows that the screen closed without ever being filled.
        waitUntil(() -> a.isFinishing());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.body_v).getVisibility());
    }

    @Test
    public void shareOpensAPostWithTheSnapshot() throws Exception {
        open(200, null);
        a.findViewById(R.id.share_tv).performClick();
        // the snapshot is looked for 400 ms after the capture
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Sharing ends the screen with RESULT_OK and hands the captured image to the question
        // posting screen through the snapshot_img_path extra.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent post = shadowOf(a).getNextStartedActivity();
        assertEquals(PubQuestion_lx.class.getName(), post.getComponent().getClassName());
        File snapshot = new File(post.getStringExtra("snapshot_img_path"));
        assertEquals("ahedy__screen.png", snapshot.getName());
        assertTrue(snapshot.length() > 0);
    }

    @Test
    public void closeClearsTheAudioCache() throws Exception {
        // A file is put in the audio cache directory first, so closing has something to remove.
        File audio = new File(BaseApp.mApp.getCacheDir(), "audio");
        audio.mkdirs();
        assertTrue(new File(audio, "voice.amr").createNewFile());
        open(200, null);
        a.findViewById(R.id.close_tv).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The directory itself is gone, not only its file.
        assertFalse(audio.exists());
    }

    @Test
    public void darenOpensTheRankingPage() throws Exception {
        open(200, null);
        a.findViewById(R.id.rank_link_v).performClick();
        // The ranking link starts the web screen, and building that screen from the intent gives
        // the URL its WebView was told to load.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(RoutDarenWeb.class.getName(), web.getComponent().getClassName());
        Activity w = Robolectric.buildActivity(RoutDarenWeb.class, web).setup().get();
        String url = shadowOf((WebView) w.findViewById(R.id.daren_wv)).getLastLoadedUrl();
        // The URL is fetched through the HTTP proxy that ServerTest points at the stub server, so
        // the page is built from the same data.
        try (InputStream in = new URL(url).openStream()) {
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // The list runs in descending fix order: 300, then this ride's 200, then 100. The page
            // itself is the failure message.
            assertTrue(page, page.contains("<ol><li>lady 300</li><li>车友 200</li><li>driver 100</li></ol>"));
        }
    }

    @Test
    public void driversMetLineListsThem() throws Exception {
        open(200, null);
        // With no friend list, tapping the count line starts nothing.
        a.findViewById(R.id.rout_count_tv).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        open(200, met("lady", "driver"));
        a.findViewById(R.id.rout_count_tv).performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(RoutFriendList.class.getName(), list.getComponent().getClassName());
        // Building the list screen from the started intent checks that the friends actually arrive
        // in it.
        Activity f = Robolectric.buildActivity(RoutFriendList.class, list).setup().get();
        assertEquals("偶遇车友", ((TextView) f.findViewById(R.id.nav_title_tv)).getText().toString());
        ListView names = (ListView) f.findViewById(R.id.content_lv);
        assertEquals(2, names.getAdapter().getCount());
        // Rows keep the order given to met, so index 1 is the second name.
        assertEquals("driver", names.getAdapter().getItem(1));
    }
}
