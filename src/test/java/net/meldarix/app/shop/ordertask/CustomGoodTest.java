/*
 * Checks the custom-dish dialog reached from the menu's 自定义菜 entry: valid input becomes a server
 * cart line with the typed name, price and count, and each invalid input is refused with a toast
 * and adds nothing. customDialog waits for the dialog fragment to have a dialog and hands back its
 * window, and type fills the three fields that the confirm button reads.
 */
package net.meldarix.app.shop.ordertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.fragment.CustomGoodFragment;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.service.AppStart;
import net.meldarix.app.shop.shopcar.ShoppingCarActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J28 a custom dish: the menu's 自定义菜 (a good of type 2) opens CustomGoodFragment, whose name and price go to the cart. */
@RunWith(RobolectricTestRunner.class)
public class CustomGoodTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void aCustomDishGoesToTheCartWithItsTypedNameAndPrice() {
        OrderActivity menu = Ordering.openTable(Ordering.board(), "大厅—A1", 2);
        String oid = Ordering.oid(menu);
        View window = customDialog(menu);
        type(window, "香煎豆腐", "18.5", "2");
        window.findViewById(R.id.checkorderdialog_confrim).performClick();
        // The custom dish is stored under gid 212, so the test polls the server cart for that line
        // rather than for a count.
        Waits.until("香煎豆腐 in the cart", () -> Ordering.cartLine(shop.server(), oid, 212) != null);
        JsonObject line = Ordering.cartLine(shop.server(), oid, 212);
        assertEquals("香煎豆腐", line.get("itemName").getAsString());
        assertEquals(18.5, line.get("itemPrice").getAsDouble(), 0);
        assertEquals(2, line.get("itemNum").getAsInt());

        ShoppingCarActivity cart = Ordering.cart(menu);
        // ￥37.00 is 18.5 × 2, showing the cart prices the line from the typed values.
        Waits.until("the cart's line", () -> AppStart.shows(cart, "香煎豆腐") && AppStart.shows(cart, "￥37.00"));
    }

    @Test
    public void aCustomDishWantsANameAPriceAndAQuantity() {
        OrderActivity menu = Ordering.openTable(Ordering.board(), "大厅—A1", 2);
        String oid = Ordering.oid(menu);
        View window = customDialog(menu);
        // Each row is name, price, quantity and the expected toast; a name of "0" gets its own
        // message apart from the empty name.
        String[][] faults = {{"", "18", "1", "菜品名称不能为空"}, {"0", "18", "1", "请输入菜品名称"},
            {"香煎豆腐", "", "1", "菜品价格不能为空"}, {"香煎豆腐", "18", "", "菜品数量不能为空"}, {"香煎豆腐", "18", "0", "数量不能为0"}};
        for (String[] fault : faults) {
            // type overwrites all three fields every round, so each row breaks just one rule and
            // earlier rows leave nothing behind.
            type(window, fault[0], fault[1], fault[2]);
            window.findViewById(R.id.checkorderdialog_confrim).performClick();
            assertEquals(fault[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the five refused submissions reached the server cart.
        assertNull(Ordering.cartLine(shop.server(), oid, 212));
    }

    /** Taps 自定义菜 on the menu: the dialog's window. */
    private static View customDialog(OrderActivity menu) {
        Ordering.tap(menu, "自定义菜");
        // The fragment can be present before its dialog exists, so the wait asks for both before
        // the window is read.
        Waits.until("the custom dish dialog", () -> {
            for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
                if (f instanceof CustomGoodFragment && ((DialogFragment) f).getDialog() != null) {
                    return true;
                }
            }
            return false;
        });
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
            if (f instanceof CustomGoodFragment) {
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        // Reached only if no CustomGoodFragment remains after the wait.
        throw new AssertionError();
    }

    private static void type(View window, String name, String price, String num) {
        ((EditText) window.findViewById(R.id.check_good_name)).setText(name);
        ((EditText) window.findViewById(R.id.check_good_price)).setText(price);
        ((EditText) window.findViewById(R.id.check_good_num)).setText(num);
    }
}
