/*
 * Robolectric tests for the program detail screen, opened the way the home screen's header opens
 * it and served by the test server. show fills the shared fields (controller, activity, list,
 * input), and every helper reads them, so it must run first in each test. Row helpers skip the
 * list's header and footer views so indexes count answers only; post and last let a test send text
 * and then inspect the request the server logged. close destroys the activity and clears the
 * geocoder shadow's static answer after each test so neither reaches the next one.
 */
package com.fm1031.app;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ahedy.app.im.view.EmotionView;
import com.ahedy.app.view.LoadingFooter;
import com.ahedy.app.view.PageListView;
import com.czfw.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.FirstActivity;
import com.fm1031.app.activity.member.Login;
import com.fm1031.app.activity.program.ProgramDetail;
import com.fm1031.app.model.Answer;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.UserUtil;
import com.google.gson.JsonElement;
import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.ui.view.MessageBar.PageIndicator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgramDetailTest extends ServerTest {
    /**
     * Kept so close can destroy the activity the controller built.
     */
    private ActivityController<ProgramDetail> controller;
    private ProgramDetail a;
    private PageListView list;
    private EditText input;

    /** Opens the detail and waits for the first answers. */
    private void open() throws Exception {
        show();
        // Twelve is one page of answers, the pagesize the screen sends.
        waitUntil(() -> rows() == 12);
    }

    /** Opens the detail as the radio home's header does. */
    private void show() throws Exception {
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The header carries no program data until the home screen has loaded its name, so
        // clicking sooner would open the detail without it.
        waitUntil(() -> text(home, R.id.program_name_tv).length() > 0);
        home.findViewById(R.id.head_data_v).performClick();
        // The detail is built from the intent the home screen actually started, so it gets the
        // same extras a real tap passes.
        controller = Robolectric.buildActivity(ProgramDetail.class, shadowOf(home).getNextStartedActivity()).setup();
        a = controller.get();
        list = (PageListView) a.findViewById(R.id.list_lv);
        input = (EditText) a.findViewById(R.id.qst_content_et);
    }

    /** Registered for EventBus events: must not outlive its test; nor must the geocoder's answer. */
    @After
    public void close() {
        // Null when a test failed before show ran.
        if (controller != null) {
            controller.destroy();
        }
        // The field is static and shared by every shadowed geocoder, so a leftover list would
        // answer lookups in later tests.
        Here.addresses = null;
    }

    private static String text(android.app.Activity in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return text(a, id);
    }

    private int rows() {
        // The adapter count includes header and footer views; with 12 answers, one header and one
        // footer it reports 14 and this returns 12.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private View row(int i) {
        // A null convertView makes the adapter inflate a fresh row, so views can be inspected even
        // when the row is off screen.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private Answer answer(int i) {
        return (Answer) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    /** Taps the row of the answer with this id. */
    private void tap(int id) {
        // Every row is checked and each one with a matching id is clicked; the position passed is
        // offset by the header views while the id argument is the answer index.
        for (int i = 0; i < rows(); i++) {
            if (answer(i).id == id) {
                list.performItemClick(row(i), list.getHeaderViewsCount() + i, i);
            }
        }
    }

    /** Sends what the input holds and waits until it is posted and the list reloaded. */
    private void post() throws Exception {
        a.findViewById(R.id.qst_pub_btn).performClick();
        // An emptied input shows the post was accepted, and the footer leaving Loading shows the
        // reload that follows has finished.
        waitUntil(() -> input.length() == 0 && list.getState() != LoadingFooter.State.Loading);
    }

    /** The last request to this path that the server got. */
    private String last(String path) {
        String line = null;
        for (String l : server.log) {
            // The trailing space keeps "/v33/Program/answer" from matching
            // "/v33/Program/answerLists"; the last matching line wins, and null comes back when
            // none matched.
            line = l.startsWith(path + " ") ? l : line;
        }
        return line;
    }

    private ShadowAlertDialog menu(int row) {
        row(row).findViewById(R.id.item_more_btn).performClick();
        // The dialog just opened by the row's more button is the latest one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void opensOnTheLatestEpisodeAndPagesInAnswers() throws Exception {
        open();
        assertEquals("早高峰路况", text(R.id.name_tv));
        assertEquals("主持人：主持人申", text(R.id.preside_tv));
        assertEquals("共3期", text(R.id.count_tv));
        assertEquals("直播时间：07:00 - 08:00", text(R.id.time_scope_tv));
        assertEquals("本期话题", text(R.id.phase_tv));
        assertEquals("今天的话题：早高峰[f_002]", text(R.id.content_tv));
        // The one [f_002] code in the topic is drawn as an image span.
        assertEquals(1, ((Spanned) ((TextView) a.findViewById(R.id.content_tv)).getText()).getSpans(0, 20, ImageSpan.class).length);
        assertEquals("2026-07-20", text(R.id.time_tv));
        assertEquals("8人来访", text(R.id.traffic_tv));
        assertEquals("14", text(R.id.answer_count_tv));
        assertEquals(3, ((GridView) a.findViewById(R.id.imgs_gv)).getAdapter().getCount());
        assertEquals("回复16", ((TextView) row(0).findViewById(R.id.ali_content_tv)).getText().toString());
        waitUntil(() -> ((SimpleDraweeView) a.findViewById(R.id.head_sdv)).getHierarchy().hasImage());
        // Selecting the last adapter item reaches the footer, which asks for the next page; the
        // two extra answers make 14.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitUntil(() -> rows() == 14);
        // Exactly one second-page request shows that scrolling to the end asked only once.
        assertEquals(1, hits("/v33/Program/answerLists {lastid=5, page=2, pagesize=12, questionId=3}"));
    }

    @Test
    public void arrowsStepThroughEpisodesAndHideAtTheEnds() throws Exception {
        open();
        View prev = a.findViewById(R.id.left_one_tv);
        View next = a.findViewById(R.id.right_one_tv);
        assertEquals(View.VISIBLE, prev.getVisibility());
        assertEquals(View.GONE, next.getVisibility());
        prev.performClick();
        waitUntil(() -> text(R.id.phase_tv).equals("第2期"));
        assertEquals("第二期话题", text(R.id.content_tv));
        // The second episode has a single answer.
        assertEquals(1, rows());
        assertEquals(View.VISIBLE, next.getVisibility());
        prev.performClick();
        waitUntil(() -> text(R.id.phase_tv).equals("第1期"));
        assertEquals(View.GONE, prev.getVisibility());
        // at the first episode ‹ asks for nothing
        prev.performClick();
        // Two clicks reached the server; the third, at the first episode, made no request.
        assertEquals(2, hits("/v33/Program/Prev"));
        next.performClick();
        waitUntil(() -> text(R.id.phase_tv).equals("第2期"));
        next.performClick();
        waitUntil(() -> text(R.id.phase_tv).equals("本期话题"));
        assertEquals(View.GONE, next.getVisibility());
        // Returning to the latest episode reloads its first page of twelve.
        assertEquals(12, rows());
    }

    @Test
    public void aFailedFirstLoadTakesNoAnswerAndARefreshAsksAgain() throws Exception {
        LoginTest.login("driver", "123456");
        // Without episode 1 the server cannot answer the info request; the removed entry is kept
        // to put back below.
        JsonElement episodes = server.data.getAsJsonObject("episodes").remove("1");
        show();
        waitUntil(() -> "没有这一期".equals(ShadowToast.getTextOfLatestToast()));
        input.setText("路口好堵");
        // Posting before the detail has loaded is refused on the device, so no answer request is
        // sent.
        a.findViewById(R.id.qst_pub_btn).performClick();
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, hits("/v33/Program/answer "));
        server.data.getAsJsonObject("episodes").add("1", episodes);
        a.onRefresh();
        waitUntil(() -> rows() == 12 && list.getState() != LoadingFooter.State.Loading);
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.swipe_ly)).isRefreshing());
        // One info request from opening and one from the refresh.
        assertEquals(2, hits("/v33/Program/Info"));
    }

    @Test
    public void likeCountsOnce() throws Exception {
        open();
        TextView love = (TextView) a.findViewById(R.id.love_btn_tv);
        assertEquals("赞 3", love.getText().toString());
        love.performClick();
        waitUntil(() -> love.getText().toString().equals("赞 4"));
        // After one like the button stops taking clicks, so the count can rise only once.
        assertFalse(love.isClickable());
        assertEquals(1, hits("/v33/Program/Favor {id=1}"));
    }

    @Test
    public void answerNeedsLoginAndTextThenPostsAndReloads() throws Exception {
        open();
        input.setText("路口好堵");
        a.findViewById(R.id.qst_pub_btn).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Posting while logged out starts the Login screen.
        assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        LoginTest.login("lady", "654321");
        input.setText("");
        a.findViewById(R.id.qst_pub_btn).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("路口好堵");
        post();
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals("路口好堵", answer(0).content);
        // answerId=0 marks a plain answer, not a reply.
        assertTrue(last("/v33/Program/answer").startsWith("/v33/Program/answer {answerId=0, answer_type=0, cityCode=330100, content=路口好堵, questionId=3, token="));
    }

    @Test
    public void replyGoesToTheAnswerTappedWithTheTypeOfItsRole() throws Exception {
        LoginTest.login("driver", "123456");
        open();
        // Answer 16 is the logged-in user's own, so a reply to it is refused.
        tap(16);
        assertEquals("你不能对自己回复", ShadowToast.getTextOfLatestToast());
        tap(14);
        // Tapping an answer prefixes the input with "@" and its author's name.
        assertEquals("@乙：", input.getText().toString());
        input.append("你好");
        post();
        // The reply names the tapped answer, its author in toId, and answer_type 3 for that
        // author's role.
        assertTrue(last("/v33/Program/answer").startsWith("/v33/Program/answer {answerId=14, answer_type=3, cityCode=330100, content=你好, questionId=3, toId=4, token="));
        // roles 100 (shop), 4, 6, 1
        int[][] types = {{15, 100}, {13, 4}, {12, 5}, {11, 5}};
        // Each pair is an answer id and the answer_type its author's role should give the reply.
        for (int[] t : types) {
            tap(t[0]);
            input.append("好");
            post();
            assertTrue(last("/v33/Program/answer").contains("answerId=" + t[0] + ", answer_type=" + t[1] + ", cityCode=330100, content=好,"));
        }
        // the prefix alone is no answer; without the prefix it is a plain answer
        tap(14);
        a.findViewById(R.id.qst_pub_btn).performClick();
        assertEquals("您还没有填写评论内容", ShadowToast.getTextOfLatestToast());
        input.setText("大家好啊");
        post();
        assertTrue(last("/v33/Program/answer").startsWith("/v33/Program/answer {answerId=0, answer_type=0, cityCode=330100, content=大家好啊, questionId=3, token="));
        // Six answer requests: the reply to 14, four in the loop and the final plain answer; the
        // prefix-only attempt sent none.
        assertEquals(6, hits("/v33/Program/answer "));
    }

    @Test
    public void ownAnswerIsDeletedAfterConfirming() throws Exception {
        LoginTest.login("driver", "123456");
        open();
        // Only the user's own answer, in row 0, shows the delete link.
        assertEquals(View.GONE, row(1).findViewById(R.id.ali_del_tv).getVisibility());
        row(0).findViewById(R.id.ali_del_tv).performClick();
        // The negative button is the one that confirms the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> rows() == 11);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // With answer 16 gone, 15 is now the first row.
        assertEquals(15, answer(0).id);
        a.onRefresh();
        waitUntil(() -> list.getState() != LoadingFooter.State.Loading);
        // A refresh refills the page to twelve and the deleted answer stays gone.
        assertEquals(12, rows());
        assertEquals(15, answer(0).id);
    }

    @Test
    public void moreMenuCopiesOrStartsAPrivateChat() throws Exception {
        LoginTest.login("driver", "123456");
        open();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Resetting the recorded id means the assertion below can only pass if this menu started
        // the chat.
        IM.lastConversationUserId = 0;
        ShadowAlertDialog other = menu(2);
        // Another user's answer offers a private message as well as copy.
        assertArrayEquals(new CharSequence[]{"发私信", "复制"}, other.getItems());
        other.clickOnItem(0);
        assertEquals(4, IM.lastConversationUserId);
        menu(2).clickOnItem(1);
        assertEquals("回复14", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // a shop's answer and one's own: copy only
        ShadowAlertDialog shop = menu(1);
        assertArrayEquals(new CharSequence[]{"复制"}, shop.getItems());
        shop.clickOnItem(0);
        assertEquals("回复15", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The user's own answer also offers only copy, at index 0.
        menu(0).clickOnItem(0);
        assertEquals("回复16", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Still 4: neither the shop's menu nor the own-answer menu started a chat.
        assertEquals(4, IM.lastConversationUserId);
    }

    @Test
    public void expiredSessionLogsInAgainAndResends() throws Exception {
        LoginTest.login("driver", "123456");
        open();
        // An invalid token makes the server reject the post, which triggers a re-login and a
        // resend.
        MobileUser.getInstance().token = "过期";
        input.setText("重发");
        post();
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals("重发", answer(0).content);
        // Two answer requests, the rejected one and the resend, and two logins, the test's own and
        // the automatic one.
        assertEquals(2, hits("/v33/Program/answer "));
        assertEquals(2, hits("/v33/User/login"));
        // a failed re-login shows the server's message
        MobileUser.getInstance().token = "过期";
        // With the stored password changed, the automatic re-login fails.
        UserUtil.savePwd("000000");
        input.setText("再发");
        a.findViewById(R.id.qst_pub_btn).performClick();
        waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The third request is the rejected one; a failed re-login sends no resend.
        assertEquals(3, hits("/v33/Program/answer "));
    }

    /** The platform's geocoder, answering with the addresses given. */
    @Implements(Geocoder.class)
    public static class Here {
        /**
         * Static because Robolectric creates the shadow instances; the test sets it and close
         * resets it.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Returns null until a test sets the list.
            return addresses;
        }
    }

    @Test
    @Config(shadows = Here.class)
    public void addressOfThePositionGoesWithTheAnswerWhenLocationIsOn() throws Exception {
        LoginTest.login("driver", "123456");
        open();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.27);
        here.setLongitude(120.13);
        here.setTime(1);
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "杭州市西湖区文三路");
        address.setSubLocality("西湖区");
        address.setThoroughfare("文三路");
        Here.addresses = Collections.singletonList(address);
        // Touching the input makes the screen look up the address of the current position.
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The screen keeps the resolved address in a private field, read here by reflection to
        // know the lookup has finished.
        waitUntil(() -> ReflectionHelpers.getField(a, "curAddress") != null);
        input.setText("我在这");
        post();
        // The street sent is the address line followed by "附近".
        assertTrue(last("/v33/Program/answer").contains("street=西湖区文三路附近"));
        // With the location setting off, no street goes with the answer.
        BaseApp.mApp.kv.put("location_is_open", false).commit();
        input.setText("不说位置");
        post();
        assertFalse(last("/v33/Program/answer").contains("street="));
    }

    @Test
    public void emotionPanelPagesAndInsertsAtTheCursor() throws Exception {
        open();
        View keyboard = a.findViewById(R.id.chat_textditor_ib_keyboard);
        View emote = a.findViewById(R.id.chat_textditor_ib_emote);
        emote.performClick();
        EmotionView panel = (EmotionView) a.findViewById(R.id.chat_eiv_inputview);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        assertEquals(View.GONE, emote.getVisibility());
        ViewPager pager = (ViewPager) panel.getChildAt(0);
        assertTrue(panel.getChildAt(1) instanceof PageIndicator);
        // 104 emotions, 21 a page
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4, false);
        // The last page is the one with 20 emotions; it is null until it is laid out and scrolled
        // into view.
        waitUntil(() -> page(pager, 20) != null);
        // Index 19 on the last page is emotion 84 + 19 + 1 = 104.
        page(pager, 20).performItemClick(null, 19, 19);
        assertEquals("[f_104]", input.getText().toString());
        // With the cursor at the start, the next emotion goes before the one already typed.
        input.setSelection(0);
        pager.setCurrentItem(0, false);
        waitUntil(() -> page(pager, 21) != null);
        // Index 1 on the first page is emotion 2.
        page(pager, 21).performItemClick(null, 1, 1);
        assertEquals("[f_002][f_104]", input.getText().toString());
        // Each seven-character code becomes its own image span, two in the fourteen characters.
        assertEquals(2, input.getText().getSpans(0, 14, ImageSpan.class).length);
        keyboard.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, emote.getVisibility());
    }

    /** The shown page of the pager holding this many emotions. */
    private static GridView page(ViewPager pager, int count) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            // The page count tells the last page (20) from full ones (21), and the shown page is
            // the one whose left edge matches the pager's scroll offset.
            if (grid.getAdapter().getCount() == count && grid.getLeft() == pager.getScrollX()) {
                return grid;
            }
        }
        return null;
    }
}
