/*
 * Covers the focus home screen and provides the static helpers that FocusPagesTest imports. open
 * builds the home and waits for 12 list rows. Several tests first tap a guarded control and expect
 * Login, then set the MobileUser singleton or log in through the real login screen, and tap again.
 * The car test also receives UserUpdateEvent through EventBus and keeps the last one in a field.
 */
package com.fm1031.app;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ahedy.app.view.PageListView;
import com.czfw.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.HzHomeActivity;
import com.fm1031.app.activity.focus.ComplaintCarDetailsActivity;
import com.fm1031.app.activity.focus.FocusStoreDetailsActivity;
import com.fm1031.app.activity.focus.StoreListActivity;
import com.fm1031.app.activity.focus.StoreSearchListActivity;
import com.fm1031.app.activity.focus.complaint.ComplaintDetailsActivity;
import com.fm1031.app.activity.focus.complaint.ComplaintListActivity;
import com.fm1031.app.activity.focus.complaint.PubComplaint;
import com.fm1031.app.activity.focus.model.ComplaintModel;
import com.fm1031.app.activity.member.Login;
import com.fm1031.app.event.UserUpdateEvent;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.StoreModel;
import com.fm1031.app.widget.carbrand.CarBrand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FocusHomeTest extends ServerTest {
    private HzHomeActivity a;
    private PageListView list;
    /**
     * Holds the last UserUpdateEvent received while registered; it is null until then.
     */
    private UserUpdateEvent event;

    private void open() throws Exception {
        a = Robolectric.buildActivity(HzHomeActivity.class).setup().get();
        list = (PageListView) a.findViewById(R.id.list_lv);
        waitUntil(() -> rows(list) == 12);
    }

    static int rows(ListView list) {
        // The adapter count minus header and footer views, so only data rows are counted.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Logs in as driver through the login screen and the server. */
    static void login() throws Exception {
        // Logging in fills the login screen's fields and clicks login; the screen finishing marks
        // success, and the tests then rely on the user being logged in.
        Login l = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) l.findViewById(R.id.login_name_et)).setText("driver");
        ((EditText) l.findViewById(R.id.login_pwd_et)).setText("123456");
        l.findViewById(R.id.login_btn).performClick();
        waitUntil(l::isFinishing);
    }

    /** The next screen the activity started, which must be of the class given. */
    static Intent next(Activity from, Class<?> screen) {
        // Pops the oldest unchecked started intent, so calls must follow the order of the clicks;
        // if nothing was started the intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(View v) {
        // Casts to TextView, which suits any view that is one, including plain list rows.
        return ((TextView) v).getText().toString();
    }

    /** The car series that the car picker shows second, as it returns it. */
    static Intent pickSecondSeries(Intent toPicker) throws Exception {
        // The picker is built from the intent the screen started, so it sees the same extras.
        CarBrand picker = Robolectric.buildActivity(CarBrand.class, toPicker).setup().get();
        ListView series = (ListView) picker.findViewById(R.id.content_lv);
        // Three series are expected; position 1 is the second.
        waitUntil(() -> series.getAdapter().getCount() == 3);
        // Clicking an item must finish the picker, and its result intent is what the calling
        // screen receives.
        series.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        return shadowOf(picker).getResultIntent();
    }

    /**
     * EventBus calls this only while the object is registered, which is inside the car test's try
     * block.
     */
    public void onEvent(UserUpdateEvent e) {
        event = e;
    }

    @Test
    public void shortcutsOpenStoreListsAndMyFollow() throws Exception {
        open();
        // Both shortcuts open the store list, told apart by storeType 1 and 2.
        a.findViewById(R.id.four_s_v).performClick();
        assertEquals(1, next(a, StoreListActivity.class).getIntExtra("storeType", 0));
        a.findViewById(R.id.insurance_v).performClick();
        assertEquals(2, next(a, StoreListActivity.class).getIntExtra("storeType", 0));
        a.findViewById(R.id.my_attention_v).performClick();
        // The follow list is built from the launched intent to check that it shows its own title.
        Activity follow = Robolectric.buildActivity(ComplaintListActivity.class, next(a, ComplaintListActivity.class)).setup().get();
        assertEquals("我的关注", text(follow.findViewById(R.id.nav_title_tv)));
    }

    @Test
    public void complaintListFillsPagesRefreshesAndOpensDetail() throws Exception {
        open();
        assertEquals("聚焦", text(a.findViewById(R.id.nav_title_tv)));
        assertEquals(1, hits("/v33/Program/lists {numPerPage=12, page=1}"));
        // The rows cycle through the four states, so row i shows states[i % 4] and row 4 shows the
        // first state again.
        String[] states = {"待处理", "处理中", "已解决", "已关闭"};
        for (int i = 0; i < 5; i++) {
            View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
            ViewGroup note = (ViewGroup) row.findViewById(R.id.nv_note);
            assertEquals(states[i % 4], text(note.getChildAt(0)));
            assertEquals("看好 20", text(note.getChildAt(1)));
            assertEquals("不看好 11", text(note.getChildAt(2)));
        }
        pagesToTheEndAndRefreshes(a, list);
        // The third row carries note state 3 to the detail screen.
        list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list).findViewById(R.id.cv_cv).performClick();
        ComplaintModel row = (ComplaintModel) next(a, ComplaintDetailsActivity.class).getSerializableExtra("ComplaintModel");
        assertEquals(3, row.noteViewModel.state);
    }

    @Test
    public void complainNeedsLogin() throws Exception {
        open();
        // Without a user the complain button opens Login; after a real login it opens the
        // complaint form.
        a.findViewById(R.id.nav_right_btn).performClick();
        next(a, Login.class);
        login();
        a.findViewById(R.id.nav_right_btn).performClick();
        next(a, PubComplaint.class);
    }

    @Test
    public void myCarIsPickedSavedAndOpened() throws Exception {
        open();
        a.findViewById(R.id.my_car_type_tv).performClick();
        next(a, Login.class);
        // a session the server doesn't know: the change fails
        MobileUser.getInstance().id = 1;
        MobileUser.getInstance().token = "stale";
        a.findViewById(R.id.my_car_type_tv).performClick();
        // The picker is opened for a result with request code 5, and its result is handed back by
        // hand below.
        ShadowActivity.IntentForResult toPicker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CarBrand.class.getName(), toPicker.intent.getComponent().getClassName());
        assertEquals(5, toPicker.requestCode);
        Intent picked = pickSecondSeries(toPicker.intent);
        // Delivering the result makes the screen send the change, and the stale token makes it
        // fail with a toast.
        shadowOf(a).receiveResult(toPicker.intent, Activity.RESULT_OK, picked);
        waitUntil(() -> "设置我的车型失败".equals(ShadowToast.getTextOfLatestToast()));

        login();
        // The test is registered only around the second delivery and unregistered in finally, so
        // the subscription cannot leak into other tests.
        EventBus.getDefault().register(this);
        try {
            shadowOf(a).receiveResult(toPicker.intent, Activity.RESULT_OK, picked);
            waitUntil(() -> event != null);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // The event carries the new series code, and the stored user string in the app's key-value
        // store includes the series name.
        assertEquals("TY02", event.getUserData().Brand_Series_code);
        assertTrue(BaseApp.mApp.kv.getString("user", "").contains("丰田卡罗拉"));
        // the server keeps it: a new login brings it back
        logOut();
        login();
        assertEquals("TY02", MobileUser.getInstance().Brand_Series_code);
        // With a car set, the same control opens the car page for that series, marked as the
        // user's own.
        a.findViewById(R.id.my_car_type_tv).performClick();
        Intent car = next(a, ComplaintCarDetailsActivity.class);
        assertEquals("丰田卡罗拉", car.getStringExtra("name"));
        assertEquals("TY02", car.getStringExtra("code"));
        assertTrue(car.getBooleanExtra("isSelf", false));
    }

    @Test
    public void myStorePicksOneWithoutACarSeries() throws Exception {
        open();
        a.findViewById(R.id.my_four_s_v).performClick();
        next(a, Login.class);
        // A user id alone passes the login check; with no series code, the tap opens store search
        // for a result with code 1 and store type 1.
        MobileUser.getInstance().id = 1;
        a.findViewById(R.id.my_four_s_v).performClick();
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(StoreSearchListActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(1, search.requestCode);
        assertEquals(1, search.intent.getIntExtra("storeType", 0));
        // Once a series code is set, the tap opens the store details directly, marked as the
        // user's own.
        MobileUser.getInstance().Brand_Series_code = "FT01";
        a.findViewById(R.id.my_four_s_v).performClick();
        Intent store = next(a, FocusStoreDetailsActivity.class);
        assertEquals("示例汽车服务店", ((StoreModel) store.getSerializableExtra("storeModel")).businessName);
        assertTrue(store.getBooleanExtra("isSelf", false));
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        open();
        // No toast is checked here; only the finishing state after each press is asserted.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }
}
