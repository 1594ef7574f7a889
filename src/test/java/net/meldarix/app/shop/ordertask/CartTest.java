/*
 * Drives a table's server cart end to end through the Robolectric UI and the stub shop server:
 * dishes tapped on the menu land in the cart, the cart screen adds to and removes from it, and 下单
 * moves everything onto the order. Progress is read from the server's store with Ordering.units,
 * which sums item and package counts of the order's baskets with a given status, so each wait
 * checks the server rather than the screen.
 */
package net.meldarix.app.shop.ordertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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

/** J31: the server cart of a table in ShoppingCarActivity; placing it moves the dishes onto the table's order. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * The stub server both tests read through shop.server(); JUnit builds a new test object, and
     * so a new rule, for each test method.
     */
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void dishesTappedForATableArePlacedOntoItsOrderFromTheCart() {
        TableActivity board = Ordering.board();
        OrderActivity menu = Ordering.openTable(board, "大厅—A1", 2);
        String oid = Ordering.oid(menu);
        Ordering.tap(menu, "可乐");
        // Each tap is awaited before the next, so the count in status-0 baskets climbs 1, 2, 3, 4
        // and a wait that never reaches its number points at the tap that did not land.
        Waits.until("可乐 in the cart", () -> Ordering.units(shop.server(), oid, 0) == 1);
        Ordering.tap(menu, "可乐");
        Waits.until("2 可乐 in the cart", () -> Ordering.units(shop.server(), oid, 0) == 2);
        Ordering.tap(menu, "米饭");
        Waits.until("米饭 in the cart", () -> Ordering.units(shop.server(), oid, 0) == 3);
        Ordering.tap(menu, "红烧牛肉面");
        // The noodles take a flavour, so this tap opens a dialog instead of adding at once; 加蛋 is
        // picked and tv_queding confirms before the cart reaches 4.
        View flavours = FastOrderTest.flavourDialog(menu).getDialog().getWindow().getDecorView();
        Ordering.tap(flavours, "加蛋");
        flavours.findViewById(R.id.tv_queding).performClick();
        Waits.until("红烧牛肉面 in the cart", () -> Ordering.units(shop.server(), oid, 0) == 4);

        ShoppingCarActivity cart = Ordering.cart(menu);
        // With one noodle line, 2 可乐 at 4 and 红烧牛肉面 with 加蛋 at 24 make 32, so ￥34.00 leaves 2 for
        // 米饭.
        Waits.until("the cart's lines", () -> AppStart.shows(cart, "可乐") && AppStart.shows(cart, "米饭") && AppStart.shows(cart, "￥34.00"));
        View noodles = Tables.find(cart.getWindow().getDecorView(), "红烧牛肉面(小份)");
        // Climbs from the label up to the row holding the + button, since the label itself has no
        // tv_add.
        while (noodles.findViewById(R.id.tv_add) == null) {
            noodles = (View) noodles.getParent();
        }
        noodles.findViewById(R.id.tv_add).performClick(); // + sends the line with its flavours
        Waits.until("2 红烧牛肉面 in the cart", () -> Ordering.units(shop.server(), oid, 0) == 5);
        cart.findViewById(R.id.bt_bottom_right).performClick(); // 下单
        // Placing empties the status-0 baskets, so a count of 0 marks the order placed.
        Waits.until("the order placed", () -> Ordering.units(shop.server(), oid, 0) == 0);

        JsonObject order = Tables.order(shop.server(), oid);
        assertEquals(3, order.get("status").getAsInt());
        JsonArray lines = order.getAsJsonArray("lines");
        // Three lines, not four: both 红烧牛肉面 share one line with itemNum 2, as both 可乐 do.
        assertEquals(3, lines.size());
        assertEquals("可乐", lines.get(0).getAsJsonObject().get("itemName").getAsString());
        assertEquals(2, lines.get(0).getAsJsonObject().get("itemNum").getAsInt());
        assertEquals(4, lines.get(0).getAsJsonObject().get("itemPrice").getAsInt()); // its special price
        assertEquals("米饭", lines.get(1).getAsJsonObject().get("itemName").getAsString());
        assertEquals(2, lines.get(2).getAsJsonObject().get("itemNum").getAsInt());
        assertEquals(24, lines.get(2).getAsJsonObject().get("itemPrice").getAsInt()); // 22 and 加蛋 alone
        TextView ordered = cart.findViewById(R.id.tv_ordered_back);
        // The ordered badge shows the 5 placed units with two decimals.
        Waits.until("已下单 (5)", () -> ordered.getText().toString().equals("已下单（5.00）"));
    }

    @Test
    public void aLineWhoseCountIsClearedLeavesTheServerCart() {
        // A guest count of 2 presses num_2 on the keypad before 点菜.
        OrderActivity menu = Ordering.openTable(Ordering.board(), "大厅—A1", 2);
        String oid = Ordering.oid(menu);
        Ordering.tap(menu, "可乐");
        Ordering.tap(menu, "米饭");
        Waits.until("two goods in the cart", () -> Ordering.units(shop.server(), oid, 0) == 2);
        ShoppingCarActivity cart = Ordering.cart(menu);
        Waits.until("the cart's lines", () -> AppStart.shows(cart, "可乐") && AppStart.shows(cart, "米饭"));
        View rice = Tables.find(cart.getWindow().getDecorView(), "米饭");
        // Climbs to the row whose tv_food_sum is the editable count of that line.
        while (rice.findViewById(R.id.tv_food_sum) == null) {
            rice = (View) rice.getParent();
        }
        EditText count = rice.findViewById(R.id.tv_food_sum);
        count.setText(""); // the count cleared and 完成 on the keyboard: the line goes, on the server too
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The line is looked up by gid in every basket of the order, whatever its status; null
        // means it is gone.
        Waits.until("米饭 off the server's cart", () -> Ordering.cartLine(shop.server(), oid, 206) == null);
        // Only 可乐 is left: 1 unit, compared exactly with a delta of 0.
        assertEquals(1, Ordering.units(shop.server(), oid, 0), 0);
    }
}
