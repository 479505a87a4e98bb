/*
 * Drives the topic list screen against the test server and checks how each topic row is drawn, how
 * paging and the blacklist shape the next request, and where taps lead. Each test starts with
 * open, which builds the activity and polls until the expected number of topic rows is in the
 * adapter. The rows and row helpers index past the list's header views, so position 0 is always
 * the first topic. Row views are inflated fresh from the adapter on each call, so what a test
 * reads from them reflects the adapter's current data.
 */
package com.fm1031.app;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ahedy.app.view.PageListView;
import com.czfw.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.ProgramTopicListActivity;
import com.fm1031.app.activity.faq.NewAnswerDetail;
import com.fm1031.app.activity.live.LiveMainActivity;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.model.Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgramTopicsTest extends ServerTest {
    private ProgramTopicListActivity a;
    private PageListView list;

    /**
     * Blocks until the first page is bound, because the adapter only reaches rows topics once the
     * server answer arrives; asserting earlier would see an empty list.
     */
    private void open(int rows) throws Exception {
        a = Robolectric.buildActivity(ProgramTopicListActivity.class).setup().get();
        list = (PageListView) a.findViewById(R.id.list_lv);
        waitUntil(() -> rows() == rows);
    }

    /**
     * Counts topic rows only: with, say, one header and one footer around 12 topics the adapter
     * counts 14, and this returns 12.
     */
    private int rows() {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private View row(int i) {
        // Adapter positions include headers, so topic i sits at the header count plus i. A null
        // convertView makes the adapter inflate a new row.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static int color(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    /** The row's picture grid, measured (its columns are settled then). */
    private static GridView grid(View row) {
        // An exact 1080 px width with height spec 0 (unspecified) lets the grid lay out, and only
        // then is its column count settled.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        return (GridView) row.findViewById(R.id.qli_imgs_gv);
    }

    @Test
    public void firstPageShowsEachTopicAsItsStatusSays() throws Exception {
        open(12);
        int blue = a.getResources().getColor(R.color.v3_font_l_blue);
        int muted = a.getResources().getColor(R.color.v3_font_l_content);
        View authentic = row(0);
        assertEquals(View.VISIBLE, authentic.findViewById(R.id.user_tag_v).getVisibility());
        assertEquals(blue, color(authentic, R.id.qli_uname_tv));
        assertEquals("driver", ((TextView) authentic.findViewById(R.id.qli_uname_tv)).getText().toString());
        assertEquals(R.drawable.comment_male, shadowOf(authentic.findViewById(R.id.qli_sex_tv).getBackground()).getCreatedFromResId());
        assertEquals("2026-07-14 08:00", ((TextView) authentic.findViewById(R.id.qli_time_tv)).getText().toString());
        Spanned content = (Spanned) ((TextView) authentic.findViewById(R.id.qli_content_tv)).getText();
        assertEquals("@lady [f_001]前面堵车了", content.toString());
        // The span that starts at index 0 colours the mention, and ending at 5 means it covers
        // exactly the five characters of "@lady", not the space or the text after it.
        ForegroundColorSpan at = content.getSpans(0, 1, ForegroundColorSpan.class)[0];
        assertEquals(blue, at.getForegroundColor());
        assertEquals(5, content.getSpanEnd(at));
        assertEquals(2, grid(authentic).getNumColumns());
        // status other than "1": muted text, no pictures
        View hidden = row(1);
        assertEquals(View.INVISIBLE, hidden.findViewById(R.id.user_tag_v).getVisibility());
        assertEquals(muted, color(hidden, R.id.qli_uname_tv));
        assertEquals(R.drawable.comment_femal, shadowOf(hidden.findViewById(R.id.qli_sex_tv).getBackground()).getCreatedFromResId());
        assertEquals(muted, color(hidden, R.id.qli_content_tv));
        assertEquals(View.GONE, grid(hidden).getVisibility());
        // 1, 3 and 4 pictures
        assertEquals(1, grid(row(2)).getNumColumns());
        assertEquals(3, grid(row(3)).getNumColumns());
        assertEquals(2, grid(row(4)).getNumColumns());
        assertEquals(View.GONE, grid(row(5)).getVisibility());
        // Thumbnails load asynchronously, so the test waits for a fetch. With nobody logged in,
        // the unread-count request never goes out.
        waitUntil(() -> hits("/thumb/host.png") > 0);
        assertEquals(0, hits("/v33/Message/MessageNum"));
    }

    @Test
    public void nextPageSendsTheLastKeptIdAndBlacklistedUsersAreLeftOut() throws Exception {
        // Blacklisting user 4 before open makes the first page drop that user's topics.
        BaseApp.mApp.kv.put("black_list", "4").commit();
        // page 1 has ids 14..3; user 4 wrote 11, 9, 7, 5, 3
        open(7);
        // Selecting the last adapter position scrolls to the end, which makes the list load the
        // next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitUntil(() -> rows() == 8);
        // lastid is 4, the last id kept after filtering, not 3, the last id fetched.
        assertEquals(1, hits("/v33/Questions/questionsIndex {lastid=4, page=2, pagesize=12, type=0, userId=0}"));
        // Page 2 adds a single topic, id 2, as the eighth row (index 7).
        assertEquals(2, ((Question) list.getAdapter().getItem(list.getHeaderViewsCount() + 7)).id);
    }

    @Test
    public void unreadCountGoesOutWithOddPagesWhenLoggedIn() throws Exception {
        // Logging in first makes the screen ask for the unread count along with the first page.
        LoginTest.login("driver", "123456");
        open(12);
        assertEquals(1, hits("/v33/Message/MessageNum {userId=1}"));
        list.setSelection(list.getAdapter().getCount() - 1);
        waitUntil(() -> rows() == 14);
        // Nothing is filtered here, so page 2 starts after id 3, the last of the twelve.
        assertEquals(1, hits("/v33/Questions/questionsIndex {lastid=3, page=2"));
        // The count is still one after page 2, because the unread count is only requested with odd
        // pages.
        assertEquals(1, hits("/v33/Message/MessageNum"));
    }

    @Test
    public void tapsOpenTopicDriverAndLiveRoom() throws Exception {
        open(12);
        int first = list.getHeaderViewsCount();
        // Clicking a topic row opens its detail screen, with the topic carried in the intent.
        list.performItemClick(row(0), first, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(NewAnswerDetail.class.getName(), detail.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(NewAnswerDetail.class, detail).setup().get();
        TextView content = (TextView) shown.findViewById(R.id.detail_tv);
        assertEquals("[f_001]前面堵车了", content.getText().toString());
        // In the detail text, the "[f_001]" code becomes a single image span.
        assertEquals(1, ((Spanned) content.getText()).getSpans(0, 7, ImageSpan.class).length);
        // a shielded topic does not open
        list.performItemClick(row(1), first + 1, 1);
        // Row 1 is the shielded topic, so clicking it starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        // Tapping the avatar opens the author's profile with user id 1.
        row(0).findViewById(R.id.qli_avatar_tv).performClick();
        Intent driver = shadowOf(a).getNextStartedActivity();
        assertEquals(CarFriendDetail.class.getName(), driver.getComponent().getClassName());
        assertEquals(1, driver.getIntExtra("car_friend_id", 0));
        // The go button opens the live room.
        a.findViewById(R.id.go_tv).performClick();
        assertEquals(LiveMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
