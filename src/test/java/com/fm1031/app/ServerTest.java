package com.fm1031.app;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.ahedy.app.view.LoadingFooter;
import com.ahedy.app.view.PageListView;
import com.czfw.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.User;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.util.concurrent.Callable;

import stub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server replacement with stubs/data.json (or -Ddata=FILE) on loopback; points HTTP and the road socket at it. */
public abstract class ServerTest {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(new File(System.getProperty("data", "stubs/data.json")));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.start(0));
        System.setProperty("road.server", "127.0.0.1:" + server.roadPort);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("road.server");
    }

    /** The user is a singleton that outlives a test. */
    @After
    public void logOut() {
        MobileUser.getInstance().convertToThis(new User());
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (long end = System.nanoTime() + 30_000_000_000L; System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** How many requests the server got whose log line starts with the prefix. */
    protected int hits(String prefix) {
        int n = 0;
        for (String line : server.log) {
            if (line.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    /** Pages the complaint list (12 rows, then the last 2 and the end), then a pull refresh brings back the first page. */
    protected void pagesToTheEndAndRefreshes(AListActivity a, PageListView list) throws Exception {
        list.setSelection(list.getAdapter().getCount() - 1);
        waitUntil(() -> FocusHomeTest.rows(list) == 14);
        assertEquals(LoadingFooter.State.TheEnd, list.getState());
        list.setSelection(0);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipe_ly);
        swipe.setRefreshing(true);
        a.onRefresh();
        waitUntil(() -> !swipe.isRefreshing() && FocusHomeTest.rows(list) == 12);
        assertEquals(2, hits("/v33/Program/lists {numPerPage=12, page=1}"));
    }
}
