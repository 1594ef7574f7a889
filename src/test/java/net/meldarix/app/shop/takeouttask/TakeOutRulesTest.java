/*
 * Checks what the stub server refuses or counts for take-out orders in a given state. It covers
 * refusing a new order (including the missing-reason check), delivering an order that has since
 * been cancelled, adding a tip and then tipping an order the store no longer holds, and repeat
 * prints and printing with no network printer. It also checks the logistics timeline's expand node
 * and showing a done order's goods. Several tests edit the server's store directly while the
 * screen still shows the older state, so the next tap meets the server's refusal.
 */
package net.meldarix.app.shop.takeouttask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.ordertask.Ordering;
import net.meldarix.app.shop.service.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J55's rules: state changes the server refuses for the order's state, tips, print and the logistics timeline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class TakeOutRulesTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void aRefusedOrderCannotBeDelivered() {
        TakeOutActivity screen = TakeOuts.open();
        // Tapping cancel_order on #13 first shows a hint dialog, and the reason has to be picked
        // in that same dialog.
        TakeOuts.tap(screen, "13", R.id.cancel_order); // 拒单: the hint, then the reason
        View refuse = TakeOuts.dialog(screen, "DFRefusalAndCancelOrderHint");
        refuse.findViewById(R.id.cancel_bt).performClick();
        refuse.findViewById(R.id.ensure_bt).performClick();
        // No wait comes before this assertion, so this toast is shown at once by the dialog,
        // before any request.
        assertEquals("请选择原因", ShadowToast.getTextOfLatestToast());
        refuse.findViewById(R.id.reason_tv).performClick();
        TakeOuts.pick(screen, "超出配送范围");
        refuse.findViewById(R.id.ensure_bt).performClick();
        Waits.until("the refusal", () -> "拒单成功".equals(ShadowToast.getTextOfLatestToast()));
        // TO1002 is the refused #13, so the new-order count falls from 2 to 1.
        assertEquals(9, TakeOuts.order(shop.server(), "TO1002").get("orderType").getAsInt());
        Waits.until("the counters", () -> AppStart.shows(screen, "新订单(1)"));

        // the on-the-way list still shows #8 when another terminal refuses it: delivering it is refused
        screen.findViewById(R.id.tv_delivering_order).performClick();
        Waits.until("the orders on the way", () -> TakeOuts.serials(screen).contains("8"));
        // order() returns the store's own JsonObject, so this edit cancels #8 on the server while
        // the list still shows it as on the way.
        TakeOuts.order(shop.server(), "TO1007").addProperty("orderType", 9);
        TakeOuts.tap(screen, "8", R.id.deliver_order_finish);
        Waits.until("the refusal", () -> "订单已取消，不能配送完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(9, TakeOuts.order(shop.server(), "TO1007").get("orderType").getAsInt());
    }

    @Test
    public void aTipIsAddedToAnOrderOnTheWayButNotToAnUnknownOne() {
        TakeOutActivity screen = TakeOuts.open();
        screen.findViewById(R.id.tv_delivering_order).performClick();
        TakeOuts.tap(screen, "7", R.id.tip_order); // 追加小费
        View tip = TakeOuts.dialog(screen, "DFAddTip");
        Ordering.tap(tip, "3元");
        tip.findViewById(R.id.ensure_tv).performClick();
        // The label shows the tip as 3.0 while the store holds the whole number 3.
        Waits.until("the tip", () -> AppStart.shows(screen, "已追加3.0元"));
        assertEquals(3, TakeOuts.order(shop.server(), "TO1006").get("tip").getAsInt());

        // Removing TO1006 from the store leaves its row on screen, so the next tip request names
        // an order the server cannot find.
        shop.server().store().getAsJsonArray("takeOutOrders").remove(TakeOuts.order(shop.server(), "TO1006"));
        TakeOuts.tap(screen, "7", R.id.tip_order); // 调整小费 on an order the platform no longer has
        View again = TakeOuts.dialog(screen, "DFAddTip");
        Ordering.tap(again, "10元");
        again.findViewById(R.id.ensure_tv).performClick();
        Waits.until("the refusal", () -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void printingCountsOncePerOrderAndNeedsANetworkPrinter() {
        TakeOutActivity screen = TakeOuts.open();
        screen.findViewById(R.id.tv_except_order).performClick();
        TakeOuts.tap(screen, "9", R.id.print_order);
        Waits.until("the print", () -> "网口打印成功!".equals(ShadowToast.getTextOfLatestToast()));
        // One print makes the count read two printed orders.
        Waits.until("the counters", () -> AppStart.shows(screen, "已打印：2单"));
        // The toast is cleared so that the next wait cannot be satisfied by the first print's
        // toast.
        ShadowToast.reset();
        TakeOuts.tap(screen, "9", R.id.print_order);
        Waits.until("the print", () -> "网口打印成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The counter is still 2 after printing #9 a second time, so a repeat print of the same
        // order adds nothing.
        assertEquals(2, TakeOuts.counter(shop.server(), "printOrderNum"));

        // Every printer is set to type 3, and the next print is then refused for having no network
        // printer.
        shop.server().store().getAsJsonArray("printers").forEach(p -> p.getAsJsonObject().addProperty("type", 3)); // no network printer left
        TakeOuts.tap(screen, "9", R.id.print_order);
        Waits.until("the refusal", () -> "门店未设置网络打印机".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theLogisticsTimelineOpensFromTheServerAndADoneOrderShowsItsGoods() {
        TakeOutActivity screen = TakeOuts.open();
        screen.findViewById(R.id.tv_except_order).performClick();
        Waits.until("order #9", () -> TakeOuts.row(screen, "9") != null);
        RecyclerView steps = TakeOuts.row(screen, "9").findViewById(R.id.rl_logistics_info);
        // The collapsed timeline shows two rows: the newest step and the expand node.
        Waits.until("the newest step", () -> steps.getChildCount() == 2); // 超时无骑手接单, 展开进度
        steps.getChildAt(1).findViewById(R.id.item_node_View).performClick();
        // Expanding gives four items: three records and the collapse node.
        Waits.until("all steps", () -> steps.getAdapter().getItemCount() == 4); // three records and 收起进度

        screen.findViewById(R.id.tv_finish_order).performClick();
        // A single tap on open_close_goods is enough for rl_goods to be shown.
        TakeOuts.tap(screen, "3", R.id.open_close_goods); // 展开: one tap shows the goods
        Waits.until("the goods", () -> TakeOuts.row(screen, "3").findViewById(R.id.rl_goods).isShown());
    }
}
