/*
 * Robolectric tests of starting a shift with petty cash and handing it over. openPettyCash logs
 * in, picks brand shop 101 and confirms, and stores the screens and intents in fields. The tests
 * later use those fields to pass activity results back by hand. The tests read the stub server's
 * shifts store to check what was saved. The hand-over test also runs the sync service on a WangPOS
 * build, so the shift report goes to the LatticePrinter stub, whose PRINTED lines are checked.
 */
package net.meldarix.app.shop.shifttask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.logintask.LoginActivity;
import net.meldarix.app.shop.selectshoptask.SelectShopActivity;
import net.meldarix.app.shop.service.LocalBaseService;
import net.meldarix.app.shop.shifttask.view.PettyCashActivity;
import net.meldarix.app.shop.shifttask.view.ShiftActivity;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import cn.weipass.pos.sdk.LatticePrinter;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** J07 start a shift with petty cash, J08 hand it over and print the shift report. */
@RunWith(RobolectricTestRunner.class)
public class ShiftTest {
    @Rule
    public final ShopServerRule shop = new ShopServerRule();
    /**
     * These four fields are set by openPettyCash and used afterwards to deliver results to the
     * login and shop screens.
     */
    private LoginActivity login;
    private Intent pick;
    private SelectShopActivity select;
    private Intent cashIntent;

    @Before
    public void startServer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void pettyCashStartsTheShiftAndLandsOnTheTableHome() throws Exception {
        PettyCashActivity cash = openPettyCash();
        ((EditText) cash.findViewById(R.id.et_petty_money)).setText("200");
        cash.findViewById(R.id.btn_submit).performClick();

        // Submitting goes through the server, so the test polls until the screen finishes.
        Waits.until("the app", cash::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cash).getResultCode());
        assertEquals("备用金设置成功！", ShadowToast.getTextOfLatestToast());
        // The first stored shift records shop 101 and the 200 typed in.
        JsonObject shift = shop.server().store().getAsJsonArray("shifts").get(0).getAsJsonObject();
        assertEquals("101", shift.get("shopId").getAsString());
        assertEquals(200.0, shift.get("pettyCash").getAsDouble(), 0);
        // the shop screen and then the login screen take the result and open the table home
        shadowOf(select).receiveResult(cashIntent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertTrue(select.isFinishing());
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals(TableActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyOrRefusedPettyCashKeepsTheScreen() throws Exception {
        PettyCashActivity cash = openPettyCash();
        EditText money = cash.findViewById(R.id.et_petty_money);
        // Submitting with the field empty sends nothing: the hint turns to color_DC4437 and no
        // shift is stored.
        cash.findViewById(R.id.btn_submit).performClick();
        assertEquals(cash.getColor(R.color.color_DC4437), money.getCurrentHintTextColor());
        assertEquals(0, shop.server().store().getAsJsonArray("shifts").size());

        // meanwhile a colleague's terminal opened the shift: the server refuses a second one
        OkHttpClient http = new OkHttpClient();
        // Same direct login as the UI's, to get a token for the request below.
        String token = new JSONObject(http.newCall(new Request.Builder().url(shop.server().url()
                + "shop/entry/login?mobile=13800000001&password=123456").build()).execute().body().string())
                .getJSONObject("data").getString("accessToken");
        // Opening shop 101's shift with 50 first makes the app's later request for 200 fail on the
        // server.
        http.newCall(new Request.Builder().url(shop.server().url() + "pos/Changeshifts/startShifts?shopId=101&pettyCash=50&token="
                + token).build()).execute().close();
        money.setText("200");
        cash.findViewById(R.id.btn_submit).performClick();
        // The failure toast comes after the server's reply, so it is polled for; the screen stays
        // open and the stored shift keeps 50.
        Waits.until("the app", () -> "备用金设置失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cash.isFinishing());
        assertEquals(50.0, shop.server().store().getAsJsonArray("shifts").get(0).getAsJsonObject().get("pettyCash").getAsDouble(), 0);
    }

    @Test
    public void handingOverPrintsTheReportAndReturnsToLogin() throws Exception {
        PettyCashActivity cash = openPettyCash();
        ((EditText) cash.findViewById(R.id.et_petty_money)).setText("200");
        cash.findViewById(R.id.btn_submit).performClick();
        Waits.until("the app", cash::isFinishing);
        // a WangPOS terminal, whose built-in printer the shop set up for shift reports (print type 14): the home
        // the login screen opens starts the sync, which brings that setup
        ShadowBuild.setManufacturer("WANGPOS");
        ShadowBuild.setSerial("PT2026000101");
        // Building TableActivity only records the sync service start, so the service is created
        // and given startCommand here; the wait ends once shop 101's printer setup with order type
        // 14 is in preferences.
        Robolectric.buildActivity(TableActivity.class).setup();
        Robolectric.buildService(LocalBaseService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        Waits.until("the sync", () -> CommonUtil.getSharedPreferences("v1_printer101").contains("\"orderType\":14"));
        // Clearing PRINTED drops anything printed before the hand-over, so the report's title is
        // at index 0.
        LatticePrinter.PRINTED.clear();

        // the home's drawer opens the shift screen; the login and shop screens are still open under it
        assertFalse(select.isFinishing());
        ShiftActivity shift = Robolectric.buildActivity(ShiftActivity.class).setup().get();
        // rl_shift_select becomes visible once the shift screen has loaded its data.
        Waits.until("the app", () -> shift.findViewById(R.id.rl_shift_select).getVisibility() == View.VISIBLE);
        // 交班 with no next shift chosen shows 不选 and keeps the shift open
        assertEquals(View.GONE, shift.findViewById(R.id.tv_no_select).getVisibility());
        Button handOver = shift.findViewById(R.id.button_logout);
        assertEquals("交班", handOver.getText().toString());
        // The first 交班 with no next shift chosen only reveals tv_no_select; the screen stays.
        handOver.performClick();
        assertEquals(View.VISIBLE, shift.findViewById(R.id.tv_no_select).getVisibility());
        assertFalse(shift.isFinishing());
        // Picking a next shift and confirming the dialog with tv_sure lets the second 交班 go
        // through.
        shift.findViewById(R.id.tv_select).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        shift.findViewById(R.id.button_logout).performClick();

        Waits.until("the app", shift::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(shift).getNextStartedActivity().getComponent().getClassName());
        // The hand-over sets the stored shift's status to 2 and clears the saved access token to
        // the empty string.
        assertEquals(2, shop.server().store().getAsJsonArray("shifts").get(0).getAsJsonObject().get("status").getAsInt());
        assertEquals("", CommonUtil.getSharedPreferences("sava_current_accesstoken"));
        assertTrue(select.isFinishing()); // "exitapp" closed the screens still open
        // Printing may end after the screen has finished, so the test waits for the petty-cash
        // line before reading the report.
        Waits.until("the app", () -> LatticePrinter.PRINTED.stream().anyMatch(l -> l.startsWith("备用金：")));
        assertEquals("交接班单", LatticePrinter.PRINTED.get(0).trim());
        assertTrue(LatticePrinter.PRINTED.contains("员工：张店长"));
        // \s+ allows any padding between the label and the amount, e.g. "备用金：    200.00".
        assertTrue(LatticePrinter.PRINTED.stream().anyMatch(l -> l.matches("备用金：\\s+200\\.00\\s*")));
    }

    /** Logs in on the login screen, picks the first shop of the brand list and confirms: no shift is open there yet. */
    private PettyCashActivity openPettyCash() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edit_pwd)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        Waits.until("the app", () -> shadowOf(login).peekNextStartedActivity() != null);
        pick = shadowOf(login).getNextStartedActivity();
        select = Robolectric.buildActivity(SelectShopActivity.class, pick).setup().get();
        View brand = ((RecyclerView) select.findViewById(R.id.rv_brandshop)).getChildAt(0);
        // Tapping the first brand's row expands its direct shops; idling lays them out before the
        // first one is clicked.
        brand.findViewById(R.id.itemshop_rl_r1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) brand.findViewById(R.id.brand_direct)).getChildAt(0).findViewById(R.id.rl_content).performClick();
        select.findViewById(R.id.tv_queding).performClick();
        Waits.until("the app", () -> shadowOf(select).peekNextStartedActivity() != null);
        cashIntent = shadowOf(select).getNextStartedActivity();
        // No shift is open yet on shop 101, so confirming leads to PettyCashActivity.
        assertEquals(PettyCashActivity.class.getName(), cashIntent.getComponent().getClassName());
        return Robolectric.buildActivity(PettyCashActivity.class, cashIntent).setup().get();
    }

}
