/*
 * Checks that the two launcher activities come up in a usable state when HTTP fails. Before each
 * test the JVM-wide HTTP proxy is pointed at loopback port 9, where this class starts no server.
 * Each test then hands its activity and expected title to assertOpensEmpty.
 */
package com.fm1031.app;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.czfw.app.R;
import com.fm1031.app.activity.FirstActivity;
import com.fm1031.app.activity.HzHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The launchers open with no server answering: nav title, an empty list, the spinner stopped. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void serverDown() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
    }

    @After
    public void clearProxy() {
        // The proxy properties are global to the JVM, so clearing them keeps later tests from
        // inheriting the dead proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void firstActivityOpensEmpty() throws Exception {
        Activity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // This title comes from the string resources, while the other launcher's title is given
        // literally.
        assertOpensEmpty(a, a.getString(R.string.first_name));
    }

    @Test
    public void hzHomeActivityOpensEmpty() throws Exception {
        Activity a = Robolectric.buildActivity(HzHomeActivity.class).setup().get();
        assertOpensEmpty(a, "聚焦");
    }

    static void assertOpensEmpty(Activity a, String title) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipe_ly);
        // Polls at most 100 times 50 ms, about 5 s, idling the activity's main looper each round
        // so the failed load can stop the spinner, and ends early once it stops.
        for (int i = 0; i < 100 && swipe.isRefreshing(); i++) {
            Thread.sleep(50);
            shadowOf(a.getMainLooper()).idle();
        }
        assertFalse(swipe.isRefreshing());
        assertEquals(title, ((TextView) a.findViewById(R.id.nav_title_tv)).getText().toString());
        ListView list = (ListView) a.findViewById(R.id.list_lv);
        // Header and footer views count in the adapter, so they are subtracted to leave only data
        // rows, which must number 0.
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // A failed load must leave the launcher open.
        assertFalse(a.isFinishing());
    }
}
