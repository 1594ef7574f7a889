package net.meldarix.app.shop.takeouttask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.service.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J55: take-out orders from the home drawer's 外卖接单: the lists by state, accepting, and the sync's counters. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class TakeOutOrdersTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void acceptingANewOrderMovesItOnAndTheCountersFollow() {
        TakeOutActivity screen = TakeOuts.open();
        Waits.until("the new orders", () -> AppStart.shows(screen, "新订单(2)")
                && TakeOuts.serials(screen).equals(Arrays.asList("12", "13")));
        assertTrue(AppStart.shows(screen, "张先生 13700000011"));
        assertTrue(AppStart.shows(screen, "2件商品"));

        TakeOuts.tap(screen, "12", R.id.print_order); // 接单
        Waits.until("the answer", () -> "接单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, TakeOuts.order(shop.server(), "TO1001").get("orderType").getAsInt());
        assertEquals(1, TakeOuts.counter(shop.server(), "newOrder"));
        Waits.until("the counters", () -> AppStart.shows(screen, "新订单(1)")
                && TakeOuts.serials(screen).equals(Arrays.asList("13")));
        assertTrue(AppStart.shows(screen, "待出餐(3)")); // it waits for its meal beside the two seeded ones

        screen.findViewById(R.id.tv_delivering_order).performClick();
        Waits.until("the orders on the way", () -> TakeOuts.serials(screen).equals(Arrays.asList("12", "7", "8")));
    }
}
