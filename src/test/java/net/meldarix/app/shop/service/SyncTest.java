package net.meldarix.app.shop.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.utils.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** J15: the background sync brings the shop's areas, tables, goods and settings from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class SyncTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Before
    public void terminal() {
        ShadowBuild.setSerial("PT2026000101"); // the front-desk terminal the shop's printer 7 is set up on
    }

    @After
    public void stopSocket() {
        WebSocketManager.getInstance().closeWebSocket();
    }

    @Test
    public void homeShowsTheSeededAreasAndTablesAndTheMenuItsGoods() {
        TableActivity home = AppStart.home();
        AppStart.runStartedService();

        Waits.until("the tables", () -> AppStart.shows(home, "大厅—A1") && AppStart.shows(home, "包间—牡丹厅"));
        assertTrue(AppStart.shows(home, "大厅"));
        assertTrue(AppStart.shows(home, "包间"));
        assertTrue(CommonUtil.getSharedPreferences("v1_printer101").contains("\"id\":7"));
        assertEquals("1", CommonUtil.getSharedPreferences("goodsConfigVer"));

        home.findViewById(R.id.tv_change_fast).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        OrderActivity menu = Robolectric.buildActivity(OrderActivity.class, next).setup().get();
        AppStart.runStartedService();
        Waits.until("the menu", () -> AppStart.shows(menu, "宫保鸡丁") && AppStart.shows(menu, "红烧牛肉面"));
    }
}
