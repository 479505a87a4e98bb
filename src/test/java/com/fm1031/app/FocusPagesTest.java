/*
 * Opens each screen that the focus home reaches, directly from an intent aimed at the app's
 * package, and checks titles, rows, paging, sorting, returned results, header figures, the
 * self-turning picture pager and tag links. It reuses FocusHomeTest's static helpers for counting
 * rows, reading the next started screen, reading text, logging in and picking a car. Request
 * counts from hits show which pages were loaded. Activity controllers are kept wherever a test
 * must pause, resume or destroy the screen.
 */
package com.fm1031.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ahedy.app.view.LoadingFooter;
import com.ahedy.app.view.PageListView;
import com.czfw.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.activity.focus.ComplaintCarDetailsActivity;
import com.fm1031.app.activity.focus.FocusStoreDetailsActivity;
import com.fm1031.app.activity.focus.StoreListActivity;
import com.fm1031.app.activity.focus.StoreSearchListActivity;
import com.fm1031.app.activity.focus.complaint.ComplaintListActivity;
import com.fm1031.app.activity.focus.complaint.PubComplaint;
import com.fm1031.app.activity.member.Login;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.StoreModel;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.carbrand.CarBrand;
import com.obrinex.lib_eco_im.ui.view.MessageBar.PageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.fm1031.app.FocusHomeTest.login;
import static com.fm1031.app.FocusHomeTest.next;
import static com.fm1031.app.FocusHomeTest.pickSecondSeries;
import static com.fm1031.app.FocusHomeTest.rows;
import static com.fm1031.app.FocusHomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store lists, the store and car pages and the complaint list that the focus home opens. */
@RunWith(RobolectricTestRunner.class)
public class FocusPagesTest extends ServerTest {

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClassName fills in the component, so callers pass only extras; the package given is
        // the app's, not the Java package of the class.
        return Robolectric.buildActivity(screen, intent.setClassName("com.czfw.app", screen.getName())).setup().get();
    }

    private static PageListView list(Activity a) {
        return (PageListView) a.findViewById(R.id.list_lv);
    }

    /**
     * Returns the text of row i after the headers; it relies on the row view itself being a
     * TextView.
     */
    private static String store(ListView list, int i) {
        return text(list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list));
    }

    @Test
    public void storeListTitledByTypeLoadsAndPagesIn() throws Exception {
        StoreListActivity a = open(StoreListActivity.class, new Intent().putExtra("storeType", 1));
        PageListView list = list(a);
        // Store type 1 fills a full first page of 15 rows.
        waitUntil(() -> rows(list) == 15);
        assertEquals("4S店", text(a.findViewById(R.id.nav_title_tv)));
        assertEquals("城东福特4S店", store(list, 0));
        // Selecting the last item fetches page 2; 15 + 2 make 17, the footer reaches its end, and
        // each page is requested exactly once.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitUntil(() -> rows(list) == 17);
        assertEquals(LoadingFooter.State.TheEnd, list.getState());
        assertEquals(1, hits("/v33/BusinessUser/lists {page=1, sort=0, type=1}"));
        assertEquals(1, hits("/v33/BusinessUser/lists {page=2, sort=0, type=1}"));

        StoreListActivity insurers = open(StoreListActivity.class, new Intent().putExtra("storeType", 2));
        // Store type 2 returns 3 rows under its own title.
        waitUntil(() -> rows(list(insurers)) == 3);
        assertEquals("保险", text(insurers.findViewById(R.id.nav_title_tv)));
        assertEquals("平安保险城东店", store(list(insurers), 0));
    }

    @Test
    public void sortReloadsInTheNewOrderOnly() throws Exception {
        StoreListActivity a = open(StoreListActivity.class, new Intent().putExtra("storeType", 1));
        PageListView list = list(a);
        waitUntil(() -> rows(list) == 15);
        // The sort popup is opened first; its menu is read only after the reload below has been
        // served.
        a.findViewById(R.id.nav_right_btn).performClick();
        // picked while a reload in the old order is on its way (the server has it, the main looper is not run): that page
        // is cancelled, not shown with the new one
        a.onRefresh();
        // This polls in real time with a 30 s cap; a count of 2 means open's load plus this
        // refresh's have both been served.
        for (long end = System.nanoTime() + 30_000_000_000L; hits("/v33/BusinessUser/lists {page=1, sort=0, type=1}") < 2; Thread.sleep(10)) {
            assertTrue("timed out", System.nanoTime() < end);
        }
        // The sort menu is the latest popup window and offers three orders.
        ListView menu = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(3, menu.getAdapter().getCount());
        // Position 1 picks the order that is sent as sort=2.
        menu.performItemClick(null, 1, 1);
        // The wait is for exactly one request in the new order and an idle footer; the 15 rows
        // then show that the stale page was not merged in.
        waitUntil(() -> hits("/v33/BusinessUser/lists {page=1, sort=2, type=1}") == 1 && list.getState() == LoadingFooter.State.Idle);
        assertEquals(15, rows(list));
        assertEquals("下沙别克4S店", store(list, 0));
        assertEquals("富阳吉利4S店", store(list, 1));
        // the same order again reloads nothing
        a.findViewById(R.id.nav_right_btn).performClick();
        menu.performItemClick(null, 1, 1);
        assertEquals(LoadingFooter.State.Idle, list.getState());
        assertEquals(1, hits("/v33/BusinessUser/lists {page=1, sort=2"));
    }

    @Test
    public void searchBarAndStoresOpenTheirScreens() throws Exception {
        StoreListActivity a = open(StoreListActivity.class, new Intent().putExtra("storeType", 2));
        PageListView list = list(a);
        waitUntil(() -> rows(list) == 3);
        a.findViewById(R.id.nav_location_itv).performClick();
        // The search bar opens search with the list's store type.
        assertEquals(2, next(a, StoreSearchListActivity.class).getIntExtra("storeType", 0));
        // Tapping the second row opens its store page with that store as the extra.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        assertEquals("人保城西店", ((StoreModel) next(a, FocusStoreDetailsActivity.class).getSerializableExtra("storeModel")).businessName);
    }

    @Test
    public void storeSearchReturnsThePickInSelectMode() throws Exception {
        // With select true the search acts as a picker: its title changes, and a row tap finishes
        // with RESULT_OK and the chosen store.
        StoreSearchListActivity pick = open(StoreSearchListActivity.class, new Intent().putExtra("storeType", 1).putExtra("select", true));
        waitUntil(() -> rows(list(pick)) == 15);
        assertEquals("请选择", text(pick.findViewById(R.id.nav_title_tv)));
        list(pick).performItemClick(null, list(pick).getHeaderViewsCount() + 1, 0);
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("城西丰田4S店", ((StoreModel) shadowOf(pick).getResultIntent().getSerializableExtra("storeModel")).businessName);

        // Without select, the same tap opens the store page and the search stays open.
        StoreSearchListActivity search = open(StoreSearchListActivity.class, new Intent().putExtra("storeType", 1));
        waitUntil(() -> rows(list(search)) == 15);
        list(search).performItemClick(null, list(search).getHeaderViewsCount() + 1, 0);
        assertFalse(search.isFinishing());
        assertEquals("城西丰田4S店", ((StoreModel) next(search, FocusStoreDetailsActivity.class).getSerializableExtra("storeModel")).businessName);
    }

    @Test
    public void storePageShowsHeaderComplaintsAndOpensTheRest() throws Exception {
        StoreModel model = new StoreModel();
        model.id = "2";
        model.businessName = "城西丰田4S店";
        // The controller is kept so the automatic turning can be paused and resumed below.
        ActivityController<FocusStoreDetailsActivity> c = Robolectric.buildActivity(FocusStoreDetailsActivity.class,
                new Intent().setClassName("com.czfw.app", FocusStoreDetailsActivity.class.getName()).putExtra("storeModel", model).putExtra("isSelf", true)).setup();
        FocusStoreDetailsActivity a = c.get();
        waitUntil(() -> rows(list(a)) == 12);
        // Rows have arrived and the swipe spinner is off, so loading has fully ended.
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.swipe_ly)).isRefreshing());
        assertEquals("城西丰田4S店", text(a.findViewById(R.id.nav_title_tv)));
        assertEquals("580", text(a.findViewById(R.id.complaint_count_tv)));
        assertEquals("220", text(a.findViewById(R.id.solved_count_tv)));
        assertEquals("45%", text(a.findViewById(R.id.pleased_ratio_tv)));
        assertEquals("示例路1号", text(a.findViewById(R.id.address_tv)));
        // the pager: five pictures, turning by itself while shown
        ViewPager pager = (ViewPager) a.findViewById(R.id.adv_vp);
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(a.findViewById(R.id.pic_indicator_v) instanceof PageIndicator);
        waitUntil(() -> ((SimpleDraweeView) pager.getChildAt(0)).getHierarchy().hasImage());
        // Advancing 4 s of looper time moves the pager one page; while paused, 8 s more leaves it
        // on page 1, so pausing stops the turning.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pager.getCurrentItem());
        c.pause();
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(1, pager.getCurrentItem());
        c.resume();

        a.findViewById(R.id.tel_tv).performClick();
        // The phone number opens the dialer prefilled rather than placing a call.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10000000000", dial.getDataString());
        // a tag opens the complaints under it
        ViewGroup tags = (ViewGroup) a.findViewById(R.id.lable_layout);
        // There are 15 tags; the third shows its name and count separated by two spaces, and
        // passes the name and tag id as extras.
        assertEquals(15, tags.getChildCount());
        tags.getChildAt(2).performClick();
        Intent tagged = next(a, ComplaintListActivity.class);
        assertEquals("机油损耗大13  13", text(tags.getChildAt(2)));
        assertEquals("机油损耗大13", tagged.getStringExtra("nav_title_str"));
        assertEquals("13", tagged.getStringExtra("tagId"));
        // 更换4S店 picks a store
        assertEquals("更换4S店", text(a.findViewById(R.id.nav_right_btn)));
        a.findViewById(R.id.nav_right_btn).performClick();
        // The store change is started for a result, with select set to true.
        ShadowActivity.IntentForResult change = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(StoreSearchListActivity.class.getName(), change.intent.getComponent().getClassName());
        assertTrue(change.intent.getBooleanExtra("select", false));
        // The same launch is also queued as a plain started activity; popping it lets next below
        // read the complaint button's launch.
        shadowOf(a).getNextStartedActivity();
        // the complaint button, behind the login
        a.findViewById(R.id.complaint_ib).performClick();
        next(a, Login.class);
        // A user id alone passes the login check the complaint button makes.
        MobileUser.getInstance().id = 1;
        a.findViewById(R.id.complaint_ib).performClick();
        next(a, PubComplaint.class);
    }

    @Test
    public void tagBackgroundFollowsTheCount() throws Exception {
        // With an empty intent 12 rows still load; tags run from count 15 down to 1, so count c
        // sits at child 15 - c, for example count 12 at child 3.
        FocusStoreDetailsActivity a = open(FocusStoreDetailsActivity.class, new Intent());
        waitUntil(() -> rows(list(a)) == 12);
        ViewGroup tags = (ViewGroup) a.findViewById(R.id.lable_layout);
        // counts run from 15 down to 1: above 12, 6 to 12, 5 or below
        int[][] countAndShape = {{15, R.drawable.tag_bg_r_shape}, {13, R.drawable.tag_bg_r_shape}, {12, R.drawable.tag_bg_j_shape},
                {6, R.drawable.tag_bg_j_shape}, {5, R.drawable.tag_bg_y_shape}, {1, R.drawable.tag_bg_y_shape}};
        for (int[] cs : countAndShape) {
            // Compares the drawable resource that each tag background was created from.
            assertEquals(cs[1], shadowOf(tags.getChildAt(15 - cs[0]).getBackground()).getCreatedFromResId());
        }
        // Without the isSelf extra the change button is hidden.
        assertEquals(android.view.View.GONE, a.findViewById(R.id.nav_right_btn).getVisibility());
    }

    @Test
    public void carPageShowsHeaderAndChangesMyCar() throws Exception {
        ActivityController<ComplaintCarDetailsActivity> plain = Robolectric.buildActivity(ComplaintCarDetailsActivity.class).setup();
        // Without extras the car page keeps its default title.
        assertEquals("车型", text(plain.get().findViewById(R.id.nav_title_tv)));

        // The login comes first, so the complaint button below goes straight to the complaint
        // form.
        login();
        ActivityController<ComplaintCarDetailsActivity> c = Robolectric.buildActivity(ComplaintCarDetailsActivity.class, new Intent()
                .setClassName("com.czfw.app", ComplaintCarDetailsActivity.class.getName()).putExtra("name", "福特福克斯").putExtra("code", "FT01").putExtra("isSelf", true)).setup();
        ComplaintCarDetailsActivity a = c.get();
        waitUntil(() -> rows(list(a)) == 12);
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.swipe_ly)).isRefreshing());
        assertEquals("福特福克斯", text(a.findViewById(R.id.nav_title_tv)));
        // The complaint count is shown with a 条 suffix.
        assertEquals("12580条", text(a.findViewById(R.id.complaint_count_tv)));
        assertEquals(5, ((ViewPager) a.findViewById(R.id.adv_vp)).getAdapter().getCount());
        ViewGroup tags = (ViewGroup) a.findViewById(R.id.lable_layout);
        tags.getChildAt(0).performClick();
        Intent tagged = next(a, ComplaintListActivity.class);
        // Tags on the car page pass type 3; the first tag has the highest count, 15.
        assertEquals(3, tagged.getIntExtra("type", 0));
        assertEquals("机油损耗大15  15", text(tags.getChildAt(0)));
        assertEquals("机油损耗大15", tagged.getStringExtra("nav_title_str"));
        a.findViewById(R.id.complaint_ib).performClick();
        next(a, PubComplaint.class);
        // 更换车型: the pick is saved and the title follows it
        assertEquals("更换车型", text(a.findViewById(R.id.nav_right_btn)));
        a.findViewById(R.id.nav_right_btn).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CarBrand.class.getName(), toPicker.intent.getComponent().getClassName());
        Intent picked = pickSecondSeries(toPicker.intent);
        shadowOf(a).receiveResult(toPicker.intent, Activity.RESULT_OK, picked);
        // The title follows the pick once the change is accepted, and the singleton holds the new
        // series code.
        waitUntil(() -> "丰田卡罗拉".equals(text(a.findViewById(R.id.nav_title_tv))));
        assertEquals("TY02", MobileUser.getInstance().Brand_Series_code);
        // with a session the server no longer knows, the change fails
        MobileUser.getInstance().token = "stale";
        // The stale token is stored as well as set in memory before the result is delivered again.
        UserUtil.saveUserSerializableStr(MobileUser.getInstance());
        shadowOf(a).receiveResult(toPicker.intent, Activity.RESULT_OK, picked);
        waitUntil(() -> "修改我的车型失败".equals(ShadowToast.getTextOfLatestToast()));
        // registered for EventBus events: must not outlive the test
        plain.destroy();
        c.destroy();
    }

    @Test
    public void complaintListTitlesPagesAndRefreshes() throws Exception {
        ComplaintListActivity a = open(ComplaintListActivity.class, new Intent());
        PageListView list = list(a);
        waitUntil(() -> rows(list) == 12);
        // With an empty intent the list keeps its default title.
        assertEquals("列表", text(a.findViewById(R.id.nav_title_tv)));
        pagesToTheEndAndRefreshes(a, list);
    }
}
