/*
 * Tests the server's refusals when a cart is placed or a good is added: an empty cart, a good sold
 * out after it entered the cart, and a quantity above the stock left. Each test opens table 大厅—A1
 * and taps goods on the menu. It then changes goods or inventory in the stub server's store to
 * play another terminal, and checks both the toast and that the order gained no lines. Store edits
 * are made under the server's lock because the server reads those objects while answering the app.
 */
package net.meldarix.app.shop.ordertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonElement;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.shopcar.ShoppingCarActivity;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The cart's rules: nothing to place, a sold-out good, a cart gone stale. */
@RunWith(RobolectricTestRunner.class)
public class CartRulesTest {

    /**
     * Fresh seeded store per test, so status and stock changes made here do not carry over.
     */
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void theServerRefusesAnEmptyCartAndAStaleOne() {
        TableActivity board = Ordering.board();
        OrderActivity menu = Ordering.openTable(board, "大厅—A1", 2);
        String oid = Ordering.oid(menu);
        ShoppingCarActivity empty = Ordering.cart(menu);
        empty.findViewById(R.id.bt_bottom_right).performClick(); // 下单 with nothing in it
        Waits.until("the refusal", () -> "购物车为空，请先点菜".equals(ShadowToast.getTextOfLatestToast()));
        // The refused empty placement leaves the order in status 2, as it was after opening.
        assertEquals(2, Tables.order(shop.server(), oid).get("status").getAsInt());

        Ordering.tap(menu, "可乐");
        // The test waits for the cart on the server, not just the tap, before changing the good's
        // status.
        Waits.until("可乐 in the cart", () -> Ordering.units(shop.server(), oid, 0) == 1);
        // 可乐 is gid 207 here; status 1 is what makes the server treat it as sold out.
        setStatus(207, 1); // another terminal sold 可乐 out meanwhile
        // A new cart screen is opened after the change, so the refusal comes from the server at
        // placement time.
        ShoppingCarActivity stale = Ordering.cart(menu);
        stale.findViewById(R.id.bt_bottom_right).performClick();
        Waits.until("the stale cart refused", () -> "可乐已估清，请删除后再下单".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing was placed: the order still has no lines.
        assertEquals(0, Tables.order(shop.server(), oid).getAsJsonArray("lines").size());
        Ordering.tap(menu, "米饭");
        Waits.until("米饭 in the cart", () -> Ordering.cartLine(shop.server(), oid, 206) != null);
        setStatus(206, 1);
        Ordering.tap(menu, "米饭"); // the server refuses a sold-out good
        Waits.until("the sold-out refusal", () -> "添加失败米饭已估清".equals(ShadowToast.getTextOfLatestToast()));
        // The refused second tap leaves the earlier 米饭 line at itemNum 1.
        assertEquals(1, Ordering.cartLine(shop.server(), oid, 206).get("itemNum").getAsInt());

    }

    @Test
    public void theServerRefusesMoreThanTheStock() {
        OrderActivity menu = Ordering.openTable(Ordering.board(), "大厅—A1", 2);
        String oid = Ordering.oid(menu);
        Ordering.tap(menu, "可乐");
        // Two taps give two units of 可乐 in the cart before the stock drops.
        Ordering.tap(menu, "可乐");
        Waits.until("two 可乐 in the cart", () -> Ordering.units(shop.server(), oid, 0) == 2);
        synchronized (shop.server()) { // another terminal sold all but one meanwhile
            for (JsonElement e : shop.server().store().getAsJsonArray("inventory")) {
                if (e.getAsJsonObject().get("gid").getAsInt() == 207) {
                    // Stock for gid 207 is set to 1, one fewer than the cart holds.
                    e.getAsJsonObject().addProperty("goodsNum", 1);
                }
            }
        }
        ShoppingCarActivity cart = Ordering.cart(menu);
        cart.findViewById(R.id.bt_bottom_right).performClick(); // 下单
        // The refusal toast names the stock left, 1.
        Waits.until("the short stock refused", () -> "可乐库存不足，剩余1".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Tables.order(shop.server(), oid).getAsJsonArray("lines").size());
        // The cart keeps both units. The third argument is a delta, so the values are compared as
        // doubles and must match exactly.
        assertEquals(2, Ordering.units(shop.server(), oid, 0), 0);
    }

    /**
     * Sets status on every goods entry with this id, under the server's lock.
     */
    private void setStatus(int gid, int status) {
        synchronized (shop.server()) {
            for (JsonElement g : shop.server().store().getAsJsonArray("goods")) {
                if (g.getAsJsonObject().get("id").getAsInt() == gid) {
                    g.getAsJsonObject().addProperty("status", status);
                }
            }
        }
    }
}
