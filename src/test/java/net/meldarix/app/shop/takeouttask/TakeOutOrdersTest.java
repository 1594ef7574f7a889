/*
 * Walks the take-out lists by state against the stub server: the new-order list, the delivering
 * list and the reminder list. It accepts new order #12, then checks the store's orderType and
 * counter and the tab counts the screen shows. It then replies to a guest's reminder on #10 with a
 * picked reason plus typed text, and checks the record the server appends to that order. The
 * screen's state is read through TakeOuts, whose serials come from the adapter's data rather than
 * from laid-out rows.
 */
package net.meldarix.app.shop.takeouttask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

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

/** J55: take-out orders from the home drawer's 外卖接单: the lists by state, accepting, replying to a reminder, and the sync's counters. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class TakeOutOrdersTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void acceptingANewOrderMovesItOnAndTheCountersFollow() {
        TakeOutActivity screen = TakeOuts.open();
        // The serials come from the adapter's data in its own order, so this also checks that #12
        // is listed before #13.
        Waits.until("the new orders", () -> AppStart.shows(screen, "新订单(2)")
                && TakeOuts.serials(screen).equals(Arrays.asList("12", "13")));
        assertTrue(AppStart.shows(screen, "张先生 13700000011"));
        assertTrue(AppStart.shows(screen, "2件商品"));

        // On a new order's row the print_order button is the accept action.
        TakeOuts.tap(screen, "12", R.id.print_order); // 接单
        Waits.until("the answer", () -> "接单成功".equals(ShadowToast.getTextOfLatestToast()));
        // After acceptance the store holds orderType 7 for TO1001, and the newOrder counter has
        // been bumped once.
        assertEquals(7, TakeOuts.order(shop.server(), "TO1001").get("orderType").getAsInt());
        assertEquals(1, TakeOuts.counter(shop.server(), "newOrder"));
        Waits.until("the counters", () -> AppStart.shows(screen, "新订单(1)")
                && TakeOuts.serials(screen).equals(Arrays.asList("13")));
        // Two seeded waiting orders plus the accepted one make three.
        assertTrue(AppStart.shows(screen, "待出餐(3)")); // it waits for its meal beside the two seeded ones

        screen.findViewById(R.id.tv_delivering_order).performClick();
        // The accepted #12 comes first, ahead of the seeded #7 and #8.
        Waits.until("the orders on the way", () -> TakeOuts.serials(screen).equals(Arrays.asList("12", "7", "8")));

        screen.findViewById(R.id.tv_urge_order).performClick();
        TakeOuts.tap(screen, "10", R.id.reply_customer); // 回复 the guest's reminder
        View reply = TakeOuts.dialog(screen, "DFTakeOutReply");
        reply.findViewById(R.id.reason_tv).performClick();
        // The reason comes from a pop-up list in its own window, which pick finds through the
        // window manager.
        TakeOuts.pick(screen, "正在烹饪");
        ((EditText) reply.findViewById(R.id.input_tiet)).setText("十分钟内送到");
        reply.findViewById(R.id.ensure_bt).performClick();
        Waits.until("the reply", () -> TakeOuts.order(shop.server(), "TO1004").get("orderType").getAsInt() == 7);
        // The record joins the picked reason and the typed text with a single space.
        assertTrue(TakeOuts.order(shop.server(), "TO1004").get("records").toString().contains("商家回复顾客：正在烹饪 十分钟内送到"));
    }
}
