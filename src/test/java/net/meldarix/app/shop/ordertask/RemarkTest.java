/*
 * Checks the cart's remark dialog, where one input field edits the order's remark or a dish's
 * remark depending on the target tapped. remarksOfTwoGoods sets up a table with two goods, opens
 * the dialog and fills the oid and cart fields the tests use afterwards, so each test calls it
 * first. The tests then read remarks from the server cart and the placed order, and check the
 * length limit of each target.
 */
package net.meldarix.app.shop.ordertask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.service.AppStart;
import net.meldarix.app.shop.shopcar.ShoppingCarActivity;
import net.meldarix.app.shop.shopcartask.dialog.DFGoodRemark;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J31 remarks: the cart's 备注 (DFGoodRemark) gives the order and one dish a remark, which 下单 carries onto the order. */
@RunWith(RobolectricTestRunner.class)
public class RemarkTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    /**
     * Both are set by remarksOfTwoGoods and stay null until it runs.
     */
    private String oid;
    private ShoppingCarActivity cart;

    @Test
    public void remarksOfTheOrderAndADishArePlacedWithIt() {
        View dialog = remarksOfTwoGoods();
        ((EditText) dialog.findViewById(R.id.input_tiet)).setText("不要辣"); // 订单备注, picked first
        // Tapping 米饭 switches the shared input to that dish, keeping the order remark typed
        // before.
        Ordering.tap(dialog, "米饭");
        ((EditText) dialog.findViewById(R.id.input_tiet)).setText("少饭");
        dialog.findViewById(R.id.ensure_bt).performClick();
        // The dish remark reaches the server cart on ensure_bt, while 可乐 under gid 207 keeps an
        // empty one.
        Waits.until("米饭's remark in the cart", () -> "少饭".equals(Ordering.cartLine(shop.server(), oid, 206).get("remark").getAsString()));
        assertEquals("", Ordering.cartLine(shop.server(), oid, 207).get("remark").getAsString());

        cart.findViewById(R.id.bt_bottom_right).performClick(); // 下单
        Waits.until("the order placed", () -> Ordering.units(shop.server(), oid, 0) == 0);
        JsonObject order = Tables.order(shop.server(), oid);
        assertEquals("不要辣", order.get("remark").getAsString());
        // Placed lines keep their cart remarks: the first empty, the second with 米饭's 少饭.
        assertEquals("", order.getAsJsonArray("lines").get(0).getAsJsonObject().get("remark").getAsString());
        assertEquals("少饭", order.getAsJsonArray("lines").get(1).getAsJsonObject().get("remark").getAsString());

        // 2.00 counts the two placed units.
        Waits.until("已下单 (2)", () -> AppStart.shows(cart, "已下单（2.00）"));
        cart.findViewById(R.id.rl_ordered).performClick(); // 已下单: the bill, from pos/order/showOrderDetail
        Waits.until("the bill", () -> AppStart.shows(cart, "￥6.00") && AppStart.shows(cart, "结账"));
        Ordering.tap(cart, "结账");
        Intent check = shadowOf(cart).getNextStartedActivity();
        // The order remark also travels into the checkout screen's Order extra.
        assertEquals("不要辣", ((Order) check.getSerializableExtra("order")).getRemark());
    }

    @Test
    public void aDishTakesTenCharactersTheOrderThirtyAndEachKeepsItsOwn() {
        View dialog = remarksOfTwoGoods();
        EditText input = dialog.findViewById(R.id.input_tiet);
        String order = "靠窗的桌子，先上凉菜再上热菜，饮料常温，米饭最后上，谢谢你们"; // 30 characters
        input.setText(order);
        // A 31st character is refused and the field keeps its previous 30.
        input.setText(order + "了"); // 31: refused
        assertEquals(order, input.getText().toString());
        Ordering.tap(dialog, "可乐");
        input.setText("去冰，少放些糖，用大"); // 10 characters
        // A dish takes at most 10 characters, so the 11th is refused the same way.
        input.setText("去冰，少放些糖，用大杯"); // 11: refused
        assertEquals("去冰，少放些糖，用大", input.getText().toString());
        Ordering.tap(dialog, "订单备注");
        // Back on 订单备注 the field shows the order's own text again, so each target keeps its
        // remark.
        assertEquals(order, input.getText().toString());
        dialog.findViewById(R.id.ensure_bt).performClick();
        Waits.until("可乐's remark in the cart", () -> "去冰，少放些糖，用大".equals(Ordering.cartLine(shop.server(), oid, 207).get("remark").getAsString()));

        cart.findViewById(R.id.bt_bottom_right).performClick(); // 下单
        Waits.until("the order placed", () -> Ordering.units(shop.server(), oid, 0) == 0);
        // The placed order remark is the 30-character text, untouched by the dish's edits.
        assertEquals(order, Tables.order(shop.server(), oid).get("remark").getAsString());
    }

    /** A1 opened for two with 可乐 and 米饭 in its cart (oid, cart), and the cart's 备注 opened: the dialog's window. */
    private View remarksOfTwoGoods() {
        OrderActivity menu = Ordering.openTable(Ordering.board(), "大厅—A1", 2);
        oid = Ordering.oid(menu);
        Ordering.tap(menu, "可乐");
        Ordering.tap(menu, "米饭");
        Waits.until("two goods in the cart", () -> Ordering.units(shop.server(), oid, 0) == 2);
        cart = Ordering.cart(menu);
        // tip opens the DFGoodRemark dialog.
        cart.findViewById(R.id.tip).performClick();
        // The fragment is found by its tag, and its view must exist too before the dialog's window
        // is read.
        Waits.until("the remark dialog", () -> cart.getSupportFragmentManager().findFragmentByTag("DFGoodRemark") != null
                && cart.getSupportFragmentManager().findFragmentByTag("DFGoodRemark").getView() != null);
        return ((DFGoodRemark) cart.getSupportFragmentManager().findFragmentByTag("DFGoodRemark")).getDialog().getWindow().getDecorView();
    }
}
