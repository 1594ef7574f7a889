/*
 * Runs a fast-food (prepaid) order's detail against the stub server. placeFastOrder is public so
 * other tests can reuse it: it switches the board to fast mode, puts 可乐 and 米饭 in the cart, places
 * them, and builds the PrepaidModeCheckOrderDetailActivity that the cart starts. The first test
 * prints the ticket and goes on to CheckActivity. The second test gives one dish away and
 * discounts another, then goes back to the menu to add a dish while holding the app's thread pool
 * so the replies arrive in a different order. It then places again and returns a dish. row() and
 * total() read the detail's list and its total text.
 */
package net.meldarix.app.shop.prepaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.checktask.CheckActivity;
import net.meldarix.app.shop.manager.ThreadPoolManager;
import net.meldarix.app.shop.membertask.Members;
import net.meldarix.app.shop.orderdetailtask.view.PrepaidModeCheckOrderDetailActivity;
import net.meldarix.app.shop.ordertask.Ordering;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.service.AppStart;
import net.meldarix.app.shop.shopcar.ShoppingCarActivity;
import net.meldarix.app.shop.tabletask.Tables;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import cn.weipass.pos.sdk.LatticePrinter;
import stub.server.ShopServer;

/** J43: a fast-food order's detail after it was placed: its total, printed on the front desk's printer, on to checkout; dishes changed and added. */
@RunWith(RobolectricTestRunner.class)
public class FastDetailTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void placedFastOrderIsShownPrintedAndGoesOnToCheckout() {
        ShadowBuild.setManufacturer("WANGPOS"); // the front desk's terminal prints the ticket itself
        // PRINTED is a static list shared by every test, so it is emptied before the ticket is
        // looked for.
        LatticePrinter.PRINTED.clear();
        PrepaidModeCheckOrderDetailActivity detail = placeFastOrder(shop.server());
        // 合计6元 is 可乐 at 4 plus 米饭 at 2.
        Waits.until("合计6元", () -> "合计6元".equals(((TextView) detail.findViewById(R.id.all_price_tv)).getText().toString()));

        detail.findViewById(R.id.title_view).findViewById(R.id.ll_image_2).performClick();
        // Any printed line that contains 可乐 counts as the ticket.
        Waits.until("the ticket", () -> LatticePrinter.PRINTED.stream().anyMatch(l -> l.contains("可乐")));

        detail.findViewById(R.id.check_tv).performClick(); // 结账
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CheckActivity.class.getName(), next.getComponent().getClassName());
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class, next).setup().get();
        // The checkout gets the same 6, shown as 应收 with two decimals.
        Waits.until("应收 6.00", () -> "应收：￥6.00".equals(((TextView) check.findViewById(R.id.check_yinshoujine)).getText().toString()));
    }

    @Test
    public void dishesAreChangedOnTheDetailAndMoreAreAdded() throws Exception {
        PrepaidModeCheckOrderDetailActivity detail = placeFastOrder(shop.server());
        Waits.until("合计6元", () -> "合计6元".equals(total(detail)));
        Ordering.tap(detail, "可乐");
        row(detail, "可乐").findViewById(R.id.item_zs).performClick(); // 赠品: one 可乐 given, pos/order/editOrderDetail
        row(detail, "可乐").findViewById(R.id.text_more_confirm).performClick();
        // With the one 可乐 given away, the total falls from 6 to 2, which is the 米饭 alone.
        Waits.until("合计2元", () -> "合计2元".equals(total(detail)));
        Ordering.tap(detail, "米饭");
        row(detail, "米饭").findViewById(R.id.item_zk).performClick(); // 折扣: 米饭 at 50 percent, pos/order/discountOne
        ((EditText) row(detail, "米饭").findViewById(R.id.edit_more_discount)).setText("50");
        row(detail, "米饭").findViewById(R.id.text_more_confirm).performClick();
        // 米饭 at 50 percent of 2 leaves 1.
        Waits.until("合计1元", () -> "合计1元".equals(total(detail)));

        detail.findViewById(R.id.title_view).findViewById(R.id.ll_back).performClick(); // back to the menu to add more
        // a slow terminal: the order's detail (asked on the app's pool) comes back after the order's cart (on AsyncTask's)
        ThreadPoolExecutor pool = appPool();
        // Parks one blocked task on each core thread of the app's pool. The detail request the
        // menu sends on that pool then waits in the queue until countDown, while the cart's reply,
        // which runs on AsyncTask's executor, goes ahead.
        CountDownLatch slow = new CountDownLatch(1);
        for (int i = 0; i < pool.getCorePoolSize(); i++) {
            ThreadPoolManager.executeTask(() -> {
                try {
                    slow.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        int before = shop.server().requestCount();
        OrderActivity menu = Robolectric.buildActivity(OrderActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        Members.answered(shop, before);
        // Releasing the latch frees the pool, so the queued detail request runs only after the
        // cart's reply has arrived.
        slow.countDown();
        // Waits until the pool is idle and its queue is empty, so the late detail reply has been
        // handled before the menu is used.
        Waits.until("the order's detail", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        Waits.until("the menu", () -> AppStart.shows(menu, "宫保鸡丁"));
        AppStart.runStartedService();
        Ordering.tap(menu, "米饭");
        // The oid comes from the detail's intent, so 米饭 is counted in that placed order's cart
        // rather than under the empty oid used before placement.
        Waits.until("米饭 in the order's cart", () -> Ordering.units(shop.server(), detail.getIntent().getStringExtra("oid"), 0) == 1);
        ShoppingCarActivity cart = Ordering.cart(menu);
        Waits.until("the cart's lines", () -> AppStart.shows(cart, "米饭"));
        cart.findViewById(R.id.bt_bottom_right).performClick(); // 下单
        // peek leaves the intent in place for getNextStartedActivity to take on the next line.
        Waits.until("the detail", () -> shadowOf(cart).peekNextStartedActivity() != null);
        PrepaidModeCheckOrderDetailActivity again = Robolectric.buildActivity(PrepaidModeCheckOrderDetailActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        // 合计3元 is the given 可乐 at 0, plus the first 米饭 at 50 percent (1), plus the added 米饭 at 2.
        Waits.until("合计3元", () -> "合计3元".equals(total(again)));
        synchronized (shop.server()) { // the store's order: 可乐 given, the first 米饭 at 50, the added 米饭 at full price
            JsonArray orders = shop.server().store().getAsJsonArray("orders");
            // The last order in the store is the one that was added to; its lines are matched as
            // JSON text.
            String lines = orders.get(orders.size() - 1).getAsJsonObject().get("lines").toString();
            // [^}]* cannot cross a closing brace, so each regex needs the gid and the field in the
            // same JSON object. The lines string is the failure message.
            assertTrue(lines, lines.matches(".*\"gid\":207[^}]*\"freeNum\":1.*") && lines.matches(".*\"gid\":206[^}]*\"discount\":50.*"));
            // There are three lines because the added 米饭 becomes a line of its own instead of
            // raising the first 米饭's count.
            assertEquals(lines, 3, orders.get(orders.size() - 1).getAsJsonObject().getAsJsonArray("lines").size());
        }

        // a tapped dish offers 退品 beside 赠品 and 折扣, and the return goes through (pos/order/editOrderDetail option 4)
        Ordering.tap(again, "米饭");
        assertEquals("退品 on the tapped dish (0 visible, 8 gone)", View.VISIBLE, row(again, "米饭").findViewById(R.id.item_tc).getVisibility());
        row(again, "米饭").findViewById(R.id.item_tc).performClick();
        row(again, "米饭").findViewById(R.id.text_more_confirm).performClick();
        Waits.until("合计2元", () -> "合计2元".equals(total(again))); // the 米饭 at 50 percent
    }

    /**
     * Reads ThreadPoolManager's private threadPool by reflection. get(null) works only because the
     * field is static, and the cast throws ClassCastException if the field holds another executor
     * type.
     */
    private static ThreadPoolExecutor appPool() throws ReflectiveOperationException {
        Field pool = ThreadPoolManager.class.getDeclaredField("threadPool");
        pool.setAccessible(true);
        return (ThreadPoolExecutor) pool.get(null);
    }

    /** The detail's row of a dish. */
    private static View row(PrepaidModeCheckOrderDetailActivity detail, String dish) {
        // Lays out the window first so the RecyclerView has child rows. Only attached children are
        // searched, so a dish scrolled out of view is not found.
        Tables.layout(detail.getWindow().getDecorView());
        RecyclerView list = detail.findViewById(R.id.rv);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.good_tv);
            if (name != null && dish.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + dish);
    }

    private static String total(PrepaidModeCheckOrderDetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.all_price_tv)).getText().toString();
    }

    /** Fast mode from the board: one 可乐 (4) and one 米饭 (2) placed from the cart; the order's detail it goes on to. */
    public static PrepaidModeCheckOrderDetailActivity placeFastOrder(ShopServer server) {
        TableActivity board = Ordering.board();
        board.findViewById(R.id.tv_change_fast).performClick();
        OrderActivity menu = Ordering.menu(shadowOf(board).getNextStartedActivity());
        AppStart.runStartedService();
        Ordering.tap(menu, "可乐");
        // Each tap waits for the fast cart's units to rise (to 1, then to 2) before the next tap,
        // so the two adds never race on the server.
        Waits.until("可乐 in the cart", () -> Ordering.units(server, "", 0) == 1);
        Ordering.tap(menu, "米饭");
        Waits.until("米饭 in the cart", () -> Ordering.units(server, "", 0) == 2);
        ShoppingCarActivity cart = Ordering.cart(menu);
        Waits.until("the cart's lines", () -> AppStart.shows(cart, "米饭"));
        cart.findViewById(R.id.bt_bottom_right).performClick(); // 下单
        // peek keeps the intent so the next line can take it and check its class.
        Waits.until("the detail", () -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(PrepaidModeCheckOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PrepaidModeCheckOrderDetailActivity.class, next).setup().get();
    }
}
