/*
 * Checks the weight or price dialog (JinLiangFragmentDialog) that the menu opens for good 205,
 * which is sold by the 斤, and for good 211, which has a market price. A typed weight or a typed
 * price becomes the server's cart line, and a zero quantity is refused with a toast. In the third
 * test the order is also placed, and the cart and the bill both show the typed price times two.
 * Each test opens table 大厅—A1 for two, taps the good, and uses weightDialog to find the dialog
 * before it touches the dialog's views.
 */
package net.meldarix.app.shop.ordertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.fragment.JinLiangFragmentDialog;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.service.AppStart;
import net.meldarix.app.shop.shopcar.ShoppingCarActivity;
import net.meldarix.app.shop.shopcar.fragment.OrderedFragment;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J28 the weight / market-price dialog: a weighed good (凉拌花生米, sold by the 斤) takes its typed weight, a
 * market-price good (清蒸鲈鱼, isSeasonal 1) its typed price, into the cart and onto the table's bill.
 */
@RunWith(RobolectricTestRunner.class)
public class WeighedGoodTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void aWeighedGoodTakesItsTypedWeight() {
        OrderActivity menu = Ordering.openTable(Ordering.board(), "大厅—A1", 2);
        String oid = Ordering.oid(menu);
        Ordering.tap(menu, "凉拌花生米");
        // The dialog's views sit in its own window, not in the menu's hierarchy, so they are
        // looked up from the dialog's decor view.
        View window = weightDialog(menu).getDialog().getWindow().getDecorView();
        ((EditText) window.findViewById(R.id.et_jin)).setText("0");
        window.findViewById(R.id.tv_queding).performClick(); // no weight
        assertEquals("数量不能为0", ShadowToast.getTextOfLatestToast());
        // A refused 0 must not reach the server, so there is still no cart line for good 205.
        assertNull(Ordering.cartLine(shop.server(), oid, 205));
        ((EditText) window.findViewById(R.id.et_jin)).setText("1.5"); // the 斤's rule (weighType 1) keeps one decimal
        // The total is recomputed as the text changes: 24.00 for 1.5 斤 works out to 16.00 a 斤.
        assertEquals("24.00", ((TextView) window.findViewById(R.id.tv_food_money)).getText().toString());
        window.findViewById(R.id.tv_queding).performClick();
        Waits.until("凉拌花生米 in the cart", () -> Ordering.cartLine(shop.server(), oid, 205) != null);
        // The delta is 0, which works because 1.5 is exact as a double, so itemNum must be exactly
        // 1.5.
        assertEquals(1.5, Ordering.cartLine(shop.server(), oid, 205).get("itemNum").getAsDouble(), 0);
    }

    @Test
    public void aWeighedGoodWithoutABarCodeTakesItsTypedWeightToo() {
        synchronized (shop.server()) { // 凉拌花生米 with an empty bar code, a new good's default: no weighing rule
            for (JsonElement g : shop.server().store().getAsJsonArray("goods")) {
                if (g.getAsJsonObject().get("id").getAsInt() == 205) {
                    // This is done before openTable, so the change is already in the store when
                    // the terminal reads the goods.
                    g.getAsJsonObject().addProperty("barCode", "");
                }
            }
        }
        OrderActivity menu = Ordering.openTable(Ordering.board(), "大厅—A1", 2);
        String oid = Ordering.oid(menu);
        Ordering.tap(menu, "凉拌花生米");
        View window = weightDialog(menu).getDialog().getWindow().getDecorView();
        ((EditText) window.findViewById(R.id.et_jin)).setText("1.5");
        window.findViewById(R.id.tv_queding).performClick();
        Waits.until("凉拌花生米 in the cart", () -> Ordering.cartLine(shop.server(), oid, 205) != null);
        assertEquals(1.5, Ordering.cartLine(shop.server(), oid, 205).get("itemNum").getAsDouble(), 0);
    }

    @Test
    public void aMarketPriceGoodTakesItsTypedPriceOntoTheBill() {
        OrderActivity menu = Ordering.openTable(Ordering.board(), "大厅—A1", 2);
        String oid = Ordering.oid(menu);
        Ordering.tap(menu, "清蒸鲈鱼");
        View window = weightDialog(menu).getDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, window.findViewById(R.id.et_food_price).getVisibility()); // the price mode
        ((EditText) window.findViewById(R.id.et_food_price)).setText("88.5");
        window.findViewById(R.id.tv_add).performClick(); // two fish
        window.findViewById(R.id.tv_queding).performClick();
        Waits.until("清蒸鲈鱼 in the cart", () -> Ordering.cartLine(shop.server(), oid, 211) != null);
        JsonObject line = Ordering.cartLine(shop.server(), oid, 211);
        // The line carries the typed 88.5 as its price, and one tv_add raised the count to 2.
        assertEquals(88.5, line.get("itemPrice").getAsDouble(), 0);
        assertEquals(2, line.get("itemNum").getAsInt());

        ShoppingCarActivity cart = Ordering.cart(menu);
        // ￥177.00 is 88.5 × 2.
        Waits.until("the cart's line", () -> AppStart.shows(cart, "清蒸鲈鱼") && AppStart.shows(cart, "￥177.00"));
        cart.findViewById(R.id.bt_bottom_right).performClick(); // 下单
        // The placement shows as the order's cart going back to 0 units; the placed line must then
        // keep the typed price.
        Waits.until("the order placed", () -> Ordering.units(shop.server(), oid, 0) == 0);
        JsonObject placed = Tables.order(shop.server(), oid).getAsJsonArray("lines").get(0).getAsJsonObject();
        assertEquals(88.5, placed.get("itemPrice").getAsDouble(), 0);
        TextView ordered = cart.findViewById(R.id.tv_ordered_back);
        // The count is printed with two decimals inside full-width brackets, so two fish read
        // 已下单（2.00）.
        Waits.until("已下单 (2)", () -> ordered.getText().toString().equals("已下单（2.00）"));
        cart.findViewById(R.id.rl_ordered).performClick(); // the bill
        // The bill is an OrderedFragment. The wait polls the fragment list until one has a view
        // whose tv_total reads ￥177.00, the same figure the cart showed.
        Waits.until("the bill", () -> {
            for (Fragment f : cart.getSupportFragmentManager().getFragments()) {
                if (f instanceof OrderedFragment && f.getView() != null) {
                    // The first OrderedFragment found decides the result; a mismatch returns false
                    // for this poll, and the next poll looks again.
                    return "￥177.00".equals(((TextView) f.getView().findViewById(R.id.tv_total)).getText().toString());
                }
            }
            return false;
        });
    }

    /**
     * Works in two passes. The wait polls until some JinLiangFragmentDialog has created its
     * Dialog, and the second loop then returns the first such fragment. The AssertionError is
     * reached only if the fragment is removed between the two passes.
     */
    private static JinLiangFragmentDialog weightDialog(OrderActivity menu) {
        Waits.until("the weight dialog", () -> {
            for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
                if (f instanceof JinLiangFragmentDialog && ((DialogFragment) f).getDialog() != null) {
                    return true;
                }
            }
            return false;
        });
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
            if (f instanceof JinLiangFragmentDialog) {
                return (JinLiangFragmentDialog) f;
            }
        }
        throw new AssertionError();
    }
}
