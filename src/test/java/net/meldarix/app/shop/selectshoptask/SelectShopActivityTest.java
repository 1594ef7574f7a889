/*
 * Robolectric tests of the shop-picking screen reached after a real login against the stub server
 * from ShopServerRule. Each test logs in through logIn, builds SelectShopActivity from the intent
 * the login screen started, and drives its views by id. It then checks shared preferences, the
 * activity result and the next started activity. The first test opens a shift on shop 103 over
 * HTTP beforehand, so confirming that shop finishes the picker with RESULT_OK, and the login
 * screen then opens SellMainActivity. The second confirms with nothing picked and expects a
 * refusal toast.
 */
package net.meldarix.app.shop.selectshoptask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.logintask.LoginActivity;
import net.meldarix.app.shop.sellmode.SellMainActivity;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import okhttp3.OkHttpClient;
import okhttp3.Request;

/** J06: after logging in, the user picks the shop to work in and lands on the home screen the app picks. */
@RunWith(RobolectricTestRunner.class)
public class SelectShopActivityTest {
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Before
    public void startServer() throws Exception {
        // Granting these permissions before each test lets the screens see them as already
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void pickingAShopWhoseShiftIsOpenLandsOnItsSellHome() throws Exception {
        // a colleague's terminal already started today's shift at the corner shop (103, retail)
        OkHttpClient http = new OkHttpClient();
        // Logs in over HTTP with the same credentials the UI uses and takes data.accessToken from
        // the JSON reply, so the shift can be started as another terminal would.
        String token = new JSONObject(http.newCall(new Request.Builder().url(shop.server().url()
                + "shop/entry/login?mobile=13800000001&password=123456").build()).execute().body().string())
                .getJSONObject("data").getString("accessToken");
        // Starting a shift on shop 103 with petty cash 100 is what lets confirming that shop skip
        // the petty-cash screen; the response is closed unread.
        http.newCall(new Request.Builder().url(shop.server().url() + "pos/Changeshifts/startShifts?shopId=103&pettyCash=100&token="
                + token).build()).execute().close();

        LoginActivity login = logIn();
        Intent pick = shadowOf(login).getNextStartedActivity();
        assertEquals(SelectShopActivity.class.getName(), pick.getComponent().getClassName());
        SelectShopActivity select = Robolectric.buildActivity(SelectShopActivity.class, pick).setup().get();
        // After but_nobrand, the first row of rv_shop must be shop 103, as the shopid assertion
        // below requires.
        select.findViewById(R.id.but_nobrand).performClick();
        RecyclerView shops = select.findViewById(R.id.rv_shop);
        // Idling the main looper lets the RecyclerView lay out its rows; until then getChildAt(0)
        // has nothing to return.
        shadowOf(Looper.getMainLooper()).idle();
        shops.getChildAt(0).findViewById(R.id.rl_content).performClick();
        select.findViewById(R.id.tv_queding).performClick();

        // Confirming does not finish the screen at once, so the test polls until it is finishing.
        Waits.until("the app", select::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // No started activity means the open shift let the picker return straight away instead of
        // asking for petty cash.
        assertNull(shadowOf(select).getNextStartedActivity());
        assertEquals("103", CommonUtil.getSharedPreferences("shopid"));
        // The picked shop is stored as shopid "103", and goodsConfigVer as "0".
        assertEquals("0", CommonUtil.getSharedPreferences("goodsConfigVer"));
        // Robolectric does not pass results between activities, so the picker's RESULT_OK is
        // handed to the login screen by hand; for this shop it then opens SellMainActivity and
        // finishes.
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals(SellMainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void confirmingWithoutAShopIsRefused() throws Exception {
        LoginActivity login = logIn();
        SelectShopActivity select = Robolectric.buildActivity(SelectShopActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        // Confirming with no shop selected.
        select.findViewById(R.id.tv_queding).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请选择一个门店", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
        // shopid stays the empty string, so no shop was stored.
        assertEquals("", CommonUtil.getSharedPreferences("shopid"));
    }

    /**
     * Types the seeded credentials, taps login and waits until the login screen has started an
     * activity; peek leaves that intent in place for the caller's getNextStartedActivity.
     */
    private LoginActivity logIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edit_pwd)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        Waits.until("the app", () -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

}
