/*
 * Robolectric tests that drive the Login screen against the test server, checking that a good
 * login finishes the screen with RESULT_OK and stores the name, password and token, while a wrong
 * password or empty field only shows a toast. The static login helper is shared with
 * ProgramDetailTest, which logs in through it before exercising member-only actions.
 */
package com.fm1031.app;

import android.app.Activity;
import android.widget.EditText;

import com.czfw.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.member.Login;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

    /** Logs in through the Login screen; returns it once it has answered. */
    static Activity login(String name, String password) throws Exception {
        Activity a = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) a.findViewById(R.id.login_name_et)).setText(name);
        ((EditText) a.findViewById(R.id.login_pwd_et)).setText(password);
        // Counting toasts before the click lets the wait tell a new toast from any shown earlier
        // in the same test.
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(R.id.login_btn).performClick();
        // The screen either finishes on success or toasts on refusal, so waiting for either covers
        // both outcomes without a timeout guess.
        waitUntil(() -> a.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return a;
    }

    @Test
    public void logsInAndKeepsTheCredentials() throws Exception {
        Activity a = login("driver", "123456");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Logging out first means the checks below can only pass if the values were persisted, not
        // merely held in memory.
        logOut();
        // read back from what was saved
        assertTrue(UserUtil.isUserLogin());
        assertEquals("driver", MobileUser.getInstance().userName);
        assertEquals("driver", BaseApp.mApp.kv.getString("userName", ""));
        assertEquals("123456", UserUtil.decodePwd(a));
        assertEquals("1001", BaseApp.mApp.kv.getString("s_token", ""));
        // the token, decrypted with the password's MD5
        assertEquals(36, BaseApp.mApp.kv.getString("short_dev_num", "").length());
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsRefused() throws Exception {
        Activity a = login("driver", "111111");
        assertFalse(a.isFinishing());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(UserUtil.isUserLogin());
        // An empty password is refused before any request is made.
        a = login("driver", "");
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
        // Only the first attempt reached the server; the empty-field refusal made no second login
        // request.
        assertEquals(1, hits("/v33/User/login"));
    }
}
