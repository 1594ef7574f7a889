/*
 * Plays a guest's QR self-order placed straight on the stub server, then confirms it from the
 * board: opening the table goes on to the cart's waiting tab, and 确定 there moves the waiting items
 * onto the order with their flavour surcharge.
 */
package net.meldarix.app.shop.ordertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.service.AppStart;
import net.meldarix.app.shop.shopcar.ShoppingCarActivity;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.OrderingArea;

/** J32: a guest's self-order from the table's QR menu waits in the cart (待确认) and the staff confirm it. */
@RunWith(RobolectricTestRunner.class)
public class GuestOrderTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void aGuestsSelfOrderIsConfirmedFromTheCartsWaitingTab() {
        TableActivity board = Ordering.board();
        // Two of gid 206 and one of gid 203 with the 特辣 flavour, which adds 1.0 to that good's
        // price.
        JsonArray detail = JsonParser.parseString("[{\"gid\":206,\"num\":2},{\"gid\":203,\"num\":1,\"attr\":[{\"id\":1,\"name\":[\"特辣:1.0\"]}]}]").getAsJsonArray();
        String oid = OrderingArea.guestOrder(shop.server(), 12, "微信顾客", detail).get("oid").getAsString();
        // The board marks the table 自助点单 once it picks up the server's self-order.
        Waits.until("A2 self-ordered", () -> Tables.find(board, "自助点单") != null);

        // A guest count of 0 makes openTable skip the keypad's number keys.
        OrderActivity menu = Ordering.openTable(board, "大厅—A2", 0); // 确认订单 on the keypad
        assertTrue(menu.isFinishing()); // waiting items: on to the cart
        ShoppingCarActivity cart = Ordering.cartOf(menu);
        Waits.until("the waiting tab", () -> AppStart.shows(cart, "米饭") && AppStart.shows(cart, "宫保鸡丁"));
        // 3.00 is the waiting units: 2 plus 1 from the guest's detail.
        assertEquals("待确认（3.00）", ((android.widget.TextView) cart.findViewById(R.id.tv_wait_confirm_front)).getText().toString());
        Ordering.tap(cart, "确定"); // bt_bottom_confirm, shown while the tab hides rl_nav
        // Status 1 counts the waiting baskets; 0 means the confirmation emptied them.
        Waits.until("the guest's order confirmed", () -> Ordering.units(shop.server(), oid, 1) == 0);

        JsonObject order = Tables.order(shop.server(), oid);
        assertEquals(3, order.get("status").getAsInt());
        assertEquals(2, order.getAsJsonArray("lines").size());
        assertEquals(33.0, order.getAsJsonArray("lines").get(1).getAsJsonObject().get("itemPrice").getAsDouble(), 0.001); // 宫保鸡丁 32 + 特辣 1
        // Once ordered, the board drops the 自助点单 mark for A2.
        Waits.until("A2 ordered", () -> Tables.find(board, "自助点单") == null);
    }
}
