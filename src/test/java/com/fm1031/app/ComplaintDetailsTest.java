/*
 * Drives the complaint detail screen against the server replacement. open builds the activity from
 * a hand-made complaint and waits until the progress tab has one row per entry in the server's
 * announces array. list and rows find a tab's ListView by fragment type through the fragment
 * manager, so they return results only once that fragment has a view. The tests then check the
 * header, the pager height, paging on both tabs, the emoji panel, and the pass and no-pass
 * dialogs, and use hits to count the requests sent.
 */
package com.fm1031.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.czfw.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.activity.focus.complaint.ComplaintCommentsFragment;
import com.fm1031.app.activity.focus.complaint.ComplaintDetailsActivity;
import com.fm1031.app.activity.focus.complaint.ComplaintProgressFragment;
import com.fm1031.app.activity.focus.model.ComplaintModel;
import com.fm1031.app.model.NoteViewModel;
import com.fm1031.app.util.ScreenUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComplaintDetailsTest extends ServerTest {
    /**
     * The request key for the announce list's first page; the comment tab's first load counts
     * under the same key as the progress tab's.
     */
    private static final String LISTS = "/v33/Announce/lists {page=1, pagesize=15}";
    private ComplaintDetailsActivity a;
    private ViewPager pager;

    /** Opened as a complaint row opens it. */
    private void open() throws Exception {
        // The id 7 reappears in the pass and noPass request keys, and commentCount 5 is what the
        // comment tab label shows as 评论（5）.
        ComplaintModel cm = new ComplaintModel();
        cm.id = "7";
        cm.username = "小柏林";
        cm.toUserName = "福特4S店";
        cm.content = "保险杠是二手的";
        cm.carImg = "cover.png";
        cm.commentCount = 5;
        cm.noteViewModel = new NoteViewModel();
        cm.noteViewModel.state = 2;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplaintDetailsActivity.class);
        // The model is passed under the ComplaintModel extra key; setup runs create through resume
        // before the rows are awaited.
        a = Robolectric.buildActivity(ComplaintDetailsActivity.class, intent.putExtra("ComplaintModel", cm)).setup().get();
        pager = (ViewPager) a.findViewById(R.id.viewpager);
        // rows returns -1 while the progress fragment has no view, so this wait cannot pass before
        // the list exists.
        waitUntil(() -> rows(ComplaintProgressFragment.class) == server.data.getAsJsonArray("announces").size());
    }

    /**
     * Returns list_lv from the first fragment of the given type that has a view, or null while no
     * such fragment has been created or given a view.
     */
    private ListView list(Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.list_lv);
            }
        }
        return null;
    }

    private int rows(Class<? extends Fragment> type) {
        ListView list = list(type);
        // This is the adapter count minus header and footer views: for example, 5 items with one
        // header and one footer give 3 rows. It is -1 when no list is found.
        return list == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The pager is the reported list's height plus 45dp. */
    private void assertPagerFits(Class<? extends Fragment> type) {
        // Running pending main-looper work lets the pager's re-layout after a tab change finish
        // before its height is read.
        shadowOf(a.getMainLooper()).idle();
        // If dip2px turns 45dp into 90 px and the list reports 600 px, the pager must measure 690
        // px.
        assertEquals(ScreenUtil.dip2px(a, 45) + list(type).getLayoutParams().height, pager.getHeight());
    }

    @Test
    public void headerAndProgressRowsShow() throws Exception {
        open();
        assertEquals("小柏林", text(a.getWindow().getDecorView(), R.id.user_name_tv));
        assertEquals("评论（5）", text(a.getWindow().getDecorView(), R.id.comment_tag_tv));
        TextView content = (TextView) a.findViewById(R.id.content_tv);
        // The text is '@', the addressee, a space, then the complaint text.
        assertEquals("@福特4S店 保险杠是二手的", content.getText().toString());
        Spanned spanned = (Spanned) content.getText();
        ForegroundColorSpan blue = spanned.getSpans(0, 1, ForegroundColorSpan.class)[0];
        assertEquals(a.getResources().getColor(R.color.v3_font_l_blue), blue.getForegroundColor());
        // '@' plus the five-character addressee ends the blue span at 6, before the space.
        assertEquals(6, spanned.getSpanEnd(blue));
        // The car picture comes from carImg and loads asynchronously, so it is awaited rather than
        // asserted at once.
        waitUntil(() -> ((SimpleDraweeView) a.findViewById(R.id.car_sdv)).getHierarchy().hasImage());
        ListView list = list(ComplaintProgressFragment.class);
        // Rows are built straight from the adapter rather than taken from the laid-out list, so
        // both exist whatever the screen height.
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        // The first row shows the pass marker and hides the line above it; the second row does the
        // reverse and carries its own time.
        assertEquals(View.VISIBLE, first.findViewById(R.id.pass_v).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.top_line_v).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.pass_v).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.top_line_v).getVisibility());
        assertEquals("2015-11-11 11:11:11", text(second, R.id.time_tv));
        // only the shown tab has loaded
        assertEquals(1, hits(LISTS));
    }

    @Test
    public void tabsSwitchPagesAndThePagerFitsTheShownList() throws Exception {
        open();
        assertPagerFits(ComplaintProgressFragment.class);
        int progressHeight = pager.getHeight();
        // Tapping the comment label turns the pager to page 1, which loads that tab's rows for the
        // first time.
        a.findViewById(R.id.comment_tag_tv).performClick();
        assertEquals(1, pager.getCurrentItem());
        waitUntil(() -> rows(ComplaintCommentsFragment.class) == 3);
        assertPagerFits(ComplaintCommentsFragment.class);
        // The pager resizes to the comment list instead of keeping the progress tab's height.
        assertNotEquals(progressHeight, pager.getHeight());
        ListView comments = list(ComplaintCommentsFragment.class);
        assertEquals("小蜜蜂", text(comments.getAdapter().getView(0, null, comments), R.id.user_name_tv));
        // Going back to either tab must resize the pager again, to the same height as before,
        // without reloading.
        a.findViewById(R.id.progress_tag_tv).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertPagerFits(ComplaintProgressFragment.class);
        assertEquals(progressHeight, pager.getHeight());
        a.findViewById(R.id.comment_tag_tv).performClick();
        assertPagerFits(ComplaintCommentsFragment.class);
        // each tab loaded once: returning shows the rows held
        assertEquals(2, hits(LISTS));
    }

    @Test
    public void bothTabsPageInPastAFullPage() throws Exception {
        // 17 rows: a full page of 15, then 2
        JsonArray announces = server.data.getAsJsonArray("announces");
        // Fourteen deep copies of row 0, with ids 4 to 17, are added after the 3 starting rows to
        // make 17; deepCopy keeps row 0 untouched when each copy's id is changed.
        for (int id = 4; id <= 17; id++) {
            JsonObject row = announces.get(0).getAsJsonObject().deepCopy();
            row.addProperty("id", id);
            announces.add(row);
        }
        // open's wait reads the enlarged array, so the progress tab must also reach all 17 rows,
        // which takes a second page.
        open();
        a.findViewById(R.id.comment_tag_tv).performClick();
        waitUntil(() -> rows(ComplaintCommentsFragment.class) == 17);
        // Page 2 is asked for once per tab, and page 3 never, because 15 + 2 rows exhaust the
        // data.
        assertEquals(2, hits("/v33/Announce/lists {page=2, pagesize=15}"));
        assertEquals(0, hits("/v33/Announce/lists {page=3, pagesize=15}"));
    }

    @Test
    public void emotionAndKeyboardButtonsSwitch() throws Exception {
        open();
        View keyboard = a.findViewById(R.id.chat_textditor_ib_keyboard);
        View emote = a.findViewById(R.id.chat_textditor_ib_emote);
        View panel = a.findViewById(R.id.chat_eiv_inputview);
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The emoji button swaps itself for the keyboard button, shows the panel and keeps the
        // soft keyboard hidden; the keyboard button undoes all three and raises the keyboard.
        emote.performClick();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        assertEquals(View.GONE, emote.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(shadowOf(imm).isSoftInputVisible());
        keyboard.performClick();
        assertEquals(View.GONE, keyboard.getVisibility());
        assertEquals(View.VISIBLE, emote.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }

    /**
     * Clicks the given button on the first progress row built from the adapter and returns the
     * dialog that click opened, as Robolectric's latest dialog.
     */
    private Dialog tapFirstRow(int button) {
        ListView list = list(ComplaintProgressFragment.class);
        list.getAdapter().getView(0, null, list).findViewById(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void passSendsTheThreeRatings() throws Exception {
        open();
        // Each bar is rated separately; the request key lists the values in name order as floats,
        // so speed 4 is sent as speed=4.0.
        Dialog d = tapFirstRow(R.id.pass_btn);
        ((RatingBar) d.findViewById(R.id.speed_rb)).setRating(4);
        ((RatingBar) d.findViewById(R.id.manner_rb)).setRating(3);
        ((RatingBar) d.findViewById(R.id.skill_rb)).setRating(5);
        d.findViewById(R.id.sure_btn_tv).performClick();
        // The dialog closes on confirm, before the reply; the success toast marks the reply's
        // arrival.
        assertFalse(d.isShowing());
        waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, hits("/v33/Complaint/pass {id=7, manner=3.0, skill=5.0, speed=4.0}"));
    }

    @Test
    public void noPassSendsTheReasonAndShowsARefusal() throws Exception {
        open();
        Dialog d = tapFirstRow(R.id.no_pass_btn);
        // Posting with an empty cause is refused with a toast, so the dialog is reopened from the
        // row for the second attempt.
        d.findViewById(R.id.post_tv).performClick();
        waitUntil(() -> "请填写不通过的原因".equals(ShadowToast.getTextOfLatestToast()));
        d = tapFirstRow(R.id.no_pass_btn);
        ((EditText) d.findViewById(R.id.cause_et)).setText("没有换新的");
        d.findViewById(R.id.post_tv).performClick();
        waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // Only the filled-in attempt reaches the server, so exactly one noPass request is counted.
        assertEquals(1, hits("/v33/Complaint/noPass {cause=没有换新的, id=7}"));
    }
}
