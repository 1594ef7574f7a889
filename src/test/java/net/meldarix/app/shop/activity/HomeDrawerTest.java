/*
 * Drives the drawer of the home screens against a ShopServer that ShopServerRule starts fresh for
 * each test. Each test reaches a logged-in state through AppStart.home() or
 * Members.loginAndPickShop and clicks the drawer entries with performClick. It builds each next
 * activity from the intent the previous one recorded, then checks the effects in shared
 * preferences, toasts, dialogs, the server's store and request count, and the services started on
 * the application. Password outcomes are checked by logging in again through WebViewTest.login, so
 * they depend on the server's account state, not only on what the app shows.
 */
package net.meldarix.app.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.logintask.LoginActivity;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.membertask.Members;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.service.AppStart;
import net.meldarix.app.shop.service.LocalBaseService;
import net.meldarix.app.shop.utils.CommonUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screens' drawer against the stand-in server: J09 settings and password change, J10 switching
 * the working mode and reloading data, J11 logging out and an expired session.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {

    /**
     * The rule gives every test a server with an empty request count and a fresh store. After the
     * test it closes the app's WebSocket and stops the server.
     */
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void togglesAreStoredAndNewPasswordWorksAtNextLogin() {
        TableActivity table = AppStart.home();
        // The speech and category keys get this shop id appended, while openPic and openflavor are
        // stored under fixed keys. That is why the id is read from the logged-in user.
        String shopId = UserInfoManager.getInstance().getShopId();
        table.findViewById(R.id.tv_setting).performClick();
        // The settings screen is built from the intent the table screen recorded, so any extras it
        // passed are present.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(table).getNextStartedActivity()).setup().get();
        // each switch is labelled by what it does: 无图模式 on hides the dishes' pictures
        assertEquals("无图模式", label(settings, R.id.tb_open_pic));
        assertEquals("语音播报", label(settings, R.id.tb_open_speech));
        settings.findViewById(R.id.tb_open_pic).performClick();
        // The value is read straight after the click, so the switch must store "1" before the
        // click returns.
        assertEquals("1", CommonUtil.getSharedPreferences("openPic"));
        settings.findViewById(R.id.tb_open_flavor).performClick();
        settings.findViewById(R.id.tb_open_speech).performClick();
        settings.findViewById(R.id.ll_change_category).performClick();
        assertEquals("1", CommonUtil.getSharedPreferences("openflavor"));
        assertEquals("1", CommonUtil.getSharedPreferences("openSpeech" + shopId));
        assertEquals("1", CommonUtil.getSharedPreferences("showCategoryType" + shopId));
        // The category row's label reflects the value just stored: showCategoryType "1" shows 竖版.
        assertEquals("竖版", ((TextView) settings.findViewById(R.id.tv_category_type)).getText().toString());

        settings.findViewById(R.id.ll_change_pwd).performClick();
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        submit(change, "123456", "654321");
        // The change request's reply comes back through the main looper, which Waits.until idles.
        // On success the screen finishes.
        Waits.until("the app", change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // The old password now fails with the server's message and the new one logs in (null), so
        // the change reached the server.
        assertEquals("账号或密码错误", WebViewTest.login("123456"));
        assertNull(WebViewTest.login("654321"));
    }

    @Test
    public void changePasswordRefusesEmptySameOrWrongOldPassword() {
        Members.loginAndPickShop(shop);
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        // This is the baseline for the two local refusals below: neither may send a request.
        int before = shop.server().requestCount();

        submit(change, "", "654321");
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        submit(change, "123456", "123456");
        assertEquals("新密码不能与原密码相同", ShadowToast.getTextOfLatestToast());
        // An unchanged count shows that the empty and same-password cases were refused before any
        // request was sent.
        assertEquals(before, shop.server().requestCount());

        // A wrong old password does reach the server. The screen stays open and 123456 still logs
        // in afterwards.
        submit(change, "000000", "654321");
        Waits.until("the app", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        assertNull(WebViewTest.login("123456"));
    }

    @Test
    public void switchingModeSwapsHomeScreensAndUpdateResetsVersions() {
        TableActivity table = AppStart.home();
        // nextService pops started services in order, so each check consumes the LocalBaseService
        // start that the screen just made.
        assertEquals(LocalBaseService.class.getName(), nextService());

        table.findViewById(R.id.tv_update).performClick();
        // Each key is checked with its own name as the assertion message, so a failure says which
        // version was not reset to "0".
        for (String ver : new String[]{"goodsConfigVer", "otherConfigVer", "tableVer", "inventoryVer"}) {
            assertEquals(ver, "0", CommonUtil.getSharedPreferences(ver));
        }
        assertEquals(LocalBaseService.class.getName(), nextService());

        // Fast mode stores login_mode "1", finishes the table home and starts OrderActivity.
        // tv_change_table below reverses this with "0".
        table.findViewById(R.id.tv_change_fast).performClick();
        assertEquals("1", CommonUtil.getSharedPreferences("login_mode"));
        assertTrue(table.isFinishing());
        Intent next = shadowOf(table).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());

        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, next).setup().get();
        // OrderActivity also starts LocalBaseService when it is set up.
        assertEquals(LocalBaseService.class.getName(), nextService());
        order.findViewById(R.id.tv_change_table).performClick();
        assertEquals("0", CommonUtil.getSharedPreferences("login_mode"));
        assertTrue(order.isFinishing());
        assertEquals(TableActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutDeregistersDeviceClearsUserAndReturnsToLogin() {
        TableActivity table = AppStart.home();
        // The device registers with the shop pick on a background thread. Waiting for the devices
        // array keeps that registration out of the baseline count.
        Waits.until("the server", () -> shop.server().store().has("devices")); // registered with the shop pick
        assertEquals(1, shop.server().store().getAsJsonArray("devices").size());
        int before = shop.server().requestCount();

        table.findViewById(R.id.nav_out).performClick();
        // Exactly one request follows the logout click, and the server's device list then becomes
        // empty.
        Waits.until("the app", () -> shop.server().requestCount() == before + 1); // the device's deregistration
        Waits.until("the server", () -> shop.server().store().getAsJsonArray("devices").size() == 0);
        // Logout leaves the token and the saved shop as empty strings, not null.
        assertEquals("", UserInfoManager.getInstance().getAccessToken());
        assertEquals("", CommonUtil.getSharedPreferences("sava_current_shop_gson"));
        assertTrue(table.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(table).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredSessionShowsLoginExpiredDialogThatLeadsToLogin() throws Exception {
        // The home screen is opened first, so there is a logged-in user and a table screen that
        // the expiry must finish.
        TableActivity table = AppStart.home();
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        // the server restarts and forgets its sessions: the token the app holds is stale
        shop.restart();

        // Valid passwords make the change screen send a request. The restarted server no longer
        // knows the token and rejects it.
        submit(change, "123456", "654321");
        // The wait also requires tip_dialog, so the loop does not stop at an AlertDialog that
        // lacks the expiry tip.
        Waits.until("the app", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tip_dialog) != null);
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录过期，请重新登录！", ((TextView) expired.findViewById(R.id.tip_dialog)).getText().toString());
        expired.findViewById(R.id.tip_confrim).performClick();
        // Confirming finishes the table home as well, while LoginActivity is started from the
        // change screen.
        Waits.until("the app", table::isFinishing);
        assertEquals("", UserInfoManager.getInstance().getAccessToken());
        assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
    }

    private static String nextService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // A null result means no further service was started, so a failed assertEquals shows null
        // instead of throwing NullPointerException.
        return started == null ? null : started.getComponent().getClassName();
    }

    /** The label in front of a switch in its row. */
    private static String label(SettingActivity settings, int id) {
        // This relies on the row layout: the switch's parent holds the label TextView as child 0.
        // A different layout throws ClassCastException here.
        return ((TextView) ((ViewGroup) settings.findViewById(id).getParent()).getChildAt(0)).getText().toString();
    }

    private static void submit(ChangePwdActivity change, String oldPwd, String newPwd) {
        ((EditText) change.findViewById(R.id.et_old_pwd)).setText(oldPwd);
        ((EditText) change.findViewById(R.id.et_new_pwd)).setText(newPwd);
        // The click only submits. Callers wait for the toast, dialog or finish themselves.
        change.findViewById(R.id.btn_submit).performClick();
    }

}
