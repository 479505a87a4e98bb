/*
 * Drives the first screen against the server replacement. open builds it and waits until 12
 * program rows have arrived and the header's program name is filled, since the header and the list
 * come from separate requests. The tests then check the header and cards, paging to the end and
 * the pull refresh, the screens each tapped area opens, a failed header request, and the double
 * back press.
 */
package com.fm1031.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ahedy.app.view.LoadingFooter;
import com.ahedy.app.view.PageListView;
import com.czfw.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.activity.FirstActivity;
import com.fm1031.app.activity.ProgramTopicListActivity;
import com.fm1031.app.activity.program.ProgramDetail;
import com.fm1031.app.activity.member.Login;
import com.fm1031.app.activity.rout.RoadConditionActivity;
import com.fm1031.app.activity.rout.RoutNavigation_lx;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ProgramModel;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest extends ServerTest {
    private FirstActivity a;
    private PageListView list;

    private void open() throws Exception {
        a = Robolectric.buildActivity(FirstActivity.class).setup().get();
        list = (PageListView) a.findViewById(R.id.list_lv);
        // Both conditions are needed, because the rows and the header arrive independently and
        // either one alone could leave the other empty.
        waitUntil(() -> rows() == 12 && text(R.id.program_name_tv).length() > 0);
    }

    private int rows() {
        // The adapter count minus header and footer views gives the program rows only.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private SimpleDraweeView drawee(int id) {
        return (SimpleDraweeView) a.findViewById(id);
    }

    @Test
    public void headerAndFirstPageShowWithPictures() throws Exception {
        // a program without a picture still shows its card
        server.data.getAsJsonArray("programs").get(2).getAsJsonObject().remove("pic");
        open();
        assertEquals("早高峰路况", text(R.id.program_name_tv));
        assertEquals("今天聊聊早高峰路况", text(R.id.topical_tv));
        assertEquals("主持人：主持人申", text(R.id.emcees_tv));
        assertEquals("11", text(R.id.reply_count_tv));
        // The position is offset by the header views, so index 2 is the third program.
        View card = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
        assertEquals("车友热线", ((TextView) card.findViewById(R.id.tv_pgm_name)).getText().toString());
        assertEquals("9", ((TextView) card.findViewById(R.id.tv_faq_count)).getText().toString());
        assertEquals("车友热线节目介绍", ((TextView) card.findViewById(R.id.tv_introduce)).getText().toString());
        // Both header pictures load asynchronously, yet the host thumbnail is fetched only once.
        waitUntil(() -> drawee(R.id.head_sdv).getHierarchy().hasImage() && drawee(R.id.head_bg_sdv).getHierarchy().hasImage());
        assertEquals(1, hits("/thumb/host.png"));
        // the first page is asked for once
        assertEquals(1, hits("/v33/Program/lists {numPerPage=12, page=1}"));
    }

    @Test
    public void endLoadsTheRestAndPullReloadsPageOne() throws Exception {
        open();
        // Selecting the last item reaches the footer and fetches the next page; 12 plus the
        // remaining 2 make 14, and the footer then reports the end.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitUntil(() -> rows() == 14);
        assertEquals(LoadingFooter.State.TheEnd, list.getState());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipe_ly);
        // The spinner is turned on before onRefresh is called directly, so its going off marks the
        // end of the reload.
        swipe.setRefreshing(true);
        a.onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
        Set<String> names = new HashSet<>();
        for (int i = 0; i < rows(); i++) {
            View card = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
            names.add(((TextView) card.findViewById(R.id.tv_pgm_name)).getText().toString());
        }
        // A set of names as large as the row count shows the refresh replaced the rows instead of
        // appending duplicates.
        assertEquals(rows(), names.size());
        // Page 1 is asked for twice: once in open and once by the refresh.
        assertEquals(2, hits("/v33/Program/lists {numPerPage=12, page=1}"));
    }

    @Test
    public void cardHeaderAndTitleOpenTheirScreens() throws Exception {
        open();
        // The card at offset 1 holds the program with id 2, which the topic list receives as its
        // extra.
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.cv_cv).performClick();
        Intent topics = shadowOf(a).getNextStartedActivity();
        assertEquals(ProgramTopicListActivity.class.getName(), topics.getComponent().getClassName());
        assertEquals(2, ((ProgramModel) topics.getSerializableExtra("ProgramModel")).id);
        // The header opens the detail screen for the program with id 1.
        a.findViewById(R.id.head_data_v).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ProgramDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, ((ProgramModel) detail.getSerializableExtra("ProgramModel")).id);
        a.findViewById(R.id.nav_title_tv).performClick();
        Intent road = shadowOf(a).getNextStartedActivity();
        assertEquals(RoadConditionActivity.class.getName(), road.getComponent().getClassName());
        // road conditions start voice navigation only for a logged-in user
        Activity r = Robolectric.buildActivity(RoadConditionActivity.class, road).setup().get();
        r.findViewById(R.id.voice_nav_btn).performClick();
        assertEquals(Login.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        // Setting the singleton's id is enough for the second tap to pass the login check.
        MobileUser.getInstance().id = 7;
        r.findViewById(R.id.voice_nav_btn).performClick();
        assertEquals(RoutNavigation_lx.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedHeaderStopsItsSpinnerAndHides() throws Exception {
        // the header's request fails with a server error
        server.data.remove("current");
        // The activity is built directly because open's wait needs a header program name that
        // never arrives here.
        a = Robolectric.buildActivity(FirstActivity.class).setup().get();
        list = (PageListView) a.findViewById(R.id.list_lv);
        // The progress bar going away shows the failure path has run; the header view is hidden as
        // well.
        waitUntil(() -> rows() == 12 && a.findViewById(R.id.pro_bar).getVisibility() == View.GONE);
        assertEquals(View.GONE, a.findViewById(R.id.head_data_v).getVisibility());
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        open();
        // The first back press only warns with a toast; the second one finishes the activity.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }
}
