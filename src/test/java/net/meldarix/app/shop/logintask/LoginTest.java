/*
 * Drives the login screen under Robolectric against the local shop server from ShopServerRule,
 * using one helper that fills the phone and password fields and taps login. The fast-mode test
 * checks the next screen's intent and what a successful login leaves in shared preferences and the
 * user manager. The other test checks that malformed input is stopped in the app with a toast
 * before any request, and that a wrong password reaches the server and opens no screen.
 */
package net.meldarix.app.shop.logintask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.selectshoptask.SelectShopActivity;
import net.meldarix.app.shop.utils.CommonUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J04: logging in on the login screen, with the working mode chosen there. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final ShopServerRule shop = new ShopServerRule();
    private LoginActivity login;

    @Before
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tests click them.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void loginInFastModeOpensShopChoice() {
        // Fast mode is picked before logging in; the test expects it to be saved as login_mode
        // "1".
        login.findViewById(R.id.tv_fast_mode).performClick();
        typeAndLogin("13800000001", "123456");

        Intent next = Waits.nextScreen(login);
        assertEquals(SelectShopActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("选择门店", next.getStringExtra("title"));
        assertEquals("1", CommonUtil.getSharedPreferences("login_mode"));
        assertEquals("13800000001", CommonUtil.getSharedPreferences("phone"));
        assertFalse(UserInfoManager.getInstance().getAccessToken().isEmpty());
        // Checks the saved user JSON for the literal password text, so a stored copy of it would
        // fail here.
        assertFalse(CommonUtil.getSharedPreferences("sava_user_gson").contains("123456")); // the password is not stored
    }

    @Test
    public void badInputCaughtByTheAppWrongPasswordRefusedByTheServer() {
        // Waits for the request made at start, so the later count of 2 means only the 654321
        // attempt reached the server.
        Waits.until("the update check", () -> shop.server().requestCount() == 1);
        // Too-short phone, empty password and five-character password each end in a toast, and
        // none of them adds a request.
        typeAndLogin("1380000", "123456");
        assertEquals(login.getString(R.string.login_iphone_leng), ShadowToast.getTextOfLatestToast());
        typeAndLogin("13800000001", "");
        assertEquals(login.getString(R.string.login_pwd_leng), ShadowToast.getTextOfLatestToast());
        typeAndLogin("13800000001", "12345");
        assertEquals(login.getString(R.string.login_pwd_leng_6), ShadowToast.getTextOfLatestToast());

        typeAndLogin("13800000001", "654321");
        Waits.until("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, shop.server().requestCount());
        Intent started;
        // Drains every started intent; only component-less ones are allowed, so any explicit
        // screen start fails the test.
        while ((started = shadowOf(login).getNextStartedActivity()) != null) {
            assertNull(started.getComponent()); // no screen, only the permission request
        }
    }

    /**
     * Each call overwrites both fields, so an earlier attempt's text never carries into the next
     * one.
     */
    private void typeAndLogin(String phone, String password) {
        ((EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_pwd)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }
}
