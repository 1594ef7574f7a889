/*
 * Runs fast-food ordering end to end: the menu opened from the table board, the flavour dialog,
 * the cart screen and the prepaid order's detail. Results are mostly checked in the local server's
 * state through Ordering helpers, where a cart line is found by order id ("" for the basket not
 * yet placed) and good id. fastMenu opens the menu in fast mode and then starts the app's service,
 * and flavourDialog waits for the dialog a tap opens. The tests cover a full order followed by
 * adding a remarked dish to it, an order whose cart screen is destroyed before the answer, and a
 * weighed good limited by stock.
 */
package net.meldarix.app.shop.ordertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.fragment.FlavorFragmentDialog;
import net.meldarix.app.shop.orderdetailtask.view.PrepaidModeCheckOrderDetailActivity;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.service.AppStart;
import net.meldarix.app.shop.shopcar.ShoppingCarActivity;
import net.meldarix.app.shop.shopcartask.dialog.DFGoodRemark;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * J27 a fast-food order from the home in fast mode, with J28's flavour dialog (辣度 must be picked once) and 可乐 tapped twice:
 * placed from the cart, it goes on to the prepaid order's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class FastOrderTest {

    /**
     * Each test gets its own server rule, so the cart and orders start empty.
     */
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void aFastFoodOrderWithAFlavourGoesOnToItsDetail() {
        OrderActivity menu = fastMenu();

        Ordering.tap(menu, "宫保鸡丁");
        // This dish has a flavour group, so the tap opens the dialog instead of adding a cart
        // line.
        FlavorFragmentDialog flavours = flavourDialog(menu);
        View window = flavours.getDialog().getWindow().getDecorView();
        // Confirming with no 辣度 picked must show the toast and leave the server cart with no line
        // for good 203.
        window.findViewById(R.id.tv_queding).performClick(); // nothing picked
        assertEquals("宫保鸡丁的辣度必须选择1个口味", ShadowToast.getTextOfLatestToast());
        assertNull(Ordering.cartLine(shop.server(), "", 203));
        Ordering.tap(window, "特辣");
        window.findViewById(R.id.tv_queding).performClick();
        Waits.until("宫保鸡丁 in the cart", () -> Ordering.cartLine(shop.server(), "", 203) != null);
        JsonObject line = Ordering.cartLine(shop.server(), "", 203);
        // The picked option is sent as group id 1 with the name and a quantity of 1.0, compared as
        // exact JSON text.
        assertEquals("[{\"id\":1,\"name\":[\"特辣:1.0\"]}]", line.get("attrs").toString());
        assertEquals(1, line.get("itemNum").getAsInt());
        Ordering.tap(menu, "可乐");
        Waits.until("可乐 in the cart", () -> Ordering.cartLine(shop.server(), "", 207) != null);
        Ordering.tap(menu, "可乐"); // the server's cart push reloaded the menu's cart: this tap is sent too
        Waits.until("2 可乐 in the cart", () -> Ordering.cartLine(shop.server(), "", 207).get("itemNum").getAsInt() == 2);

        ShoppingCarActivity cart = Ordering.cart(menu);
        // Waits until both dishes are drawn in the cart screen, so 下单 is pressed on a loaded cart.
        Waits.until("the cart's lines", () -> AppStart.shows(cart, "宫保鸡丁") && AppStart.shows(cart, "可乐"));
        cart.findViewById(R.id.bt_bottom_right).performClick(); // 下单
        // peek leaves the intent queued; the following getNextStartedActivity takes it.
        Waits.until("the detail", () -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent detail = shadowOf(cart).getNextStartedActivity();
        assertEquals(PrepaidModeCheckOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The order is looked up on the server by the oid the detail screen was started with.
        JsonObject order = Tables.order(shop.server(), detail.getStringExtra("oid"));
        assertNotNull(order);
        assertEquals(1, order.get("isPrepay").getAsInt());
        assertEquals(2, order.getAsJsonArray("lines").size());
        // Index 1 is 可乐, so the order's lines keep the order in which the dishes were added.
        assertEquals(2, order.getAsJsonArray("lines").get(1).getAsJsonObject().get("itemNum").getAsInt()); // 可乐, after 宫保鸡丁
        // After placing, the unplaced basket is empty on the server.
        assertEquals(0, Ordering.baskets(shop.server(), "").size());

        // back from the detail to add dishes to the placed order: a dish's 备注 in its cart goes to that order's cart
        String placed = detail.getStringExtra("oid");
        // The detail activity is built from the very intent the cart started, so it shows the
        // placed order.
        PrepaidModeCheckOrderDetailActivity shown = Robolectric.buildActivity(PrepaidModeCheckOrderDetailActivity.class, detail).setup().get();
        shown.findViewById(R.id.title_view).findViewById(R.id.ll_back).performClick();
        // Back from the detail opens a menu for that order; its cart lines are keyed by the placed
        // oid from here on.
        OrderActivity more = Ordering.menu(shadowOf(shown).getNextStartedActivity());
        Ordering.tap(more, "米饭");
        Waits.until("米饭 in the order's cart", () -> Ordering.cartLine(shop.server(), placed, 206) != null);
        ShoppingCarActivity moreCart = Ordering.cart(more);
        moreCart.findViewById(R.id.tip).performClick();
        // Waits for the fragment and its view, since the dialog window and its buttons are used
        // right after.
        Waits.until("the remark dialog", () -> moreCart.getSupportFragmentManager().findFragmentByTag("DFGoodRemark") != null
                && moreCart.getSupportFragmentManager().findFragmentByTag("DFGoodRemark").getView() != null);
        View remarks = ((DFGoodRemark) moreCart.getSupportFragmentManager().findFragmentByTag("DFGoodRemark")).getDialog().getWindow().getDecorView();
        // Tapping the dish name in the remark dialog picks which line the remark is for.
        Ordering.tap(remarks, "米饭");
        ((EditText) remarks.findViewById(R.id.input_tiet)).setText("少饭");
        remarks.findViewById(R.id.ensure_bt).performClick();
        Waits.until("米饭's remark in the order's cart", () -> "少饭".equals(Ordering.cartLine(shop.server(), placed, 206).get("remark").getAsString()));
    }

    @Test
    public void anOrderPlacedAsItsCartIsLeftOpensNothing() {
        OrderActivity menu = fastMenu();
        Ordering.tap(menu, "可乐");
        Waits.until("可乐 in the cart", () -> Ordering.cartLine(shop.server(), "", 207) != null);
        menu.findViewById(R.id.rl_shopcar).performClick();
        // The controller is kept so the test can drive the cart through pause, stop and destroy
        // itself.
        ActivityController<ShoppingCarActivity> screen = Robolectric.buildActivity(ShoppingCarActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        ShoppingCarActivity cart = screen.get();
        Waits.until("the cart's lines", () -> AppStart.shows(cart, "可乐"));

        cart.findViewById(R.id.bt_bottom_right).performClick(); // 下单
        cart.onBackPressed(); // and gone before the answer
        screen.pause().stop().destroy();
        Waits.until("the order placed", () -> Ordering.baskets(shop.server(), "").size() == 0);
        // Idles the main looper for a real second so the late answer is delivered to the destroyed
        // cart.
        long end = System.currentTimeMillis() + 1000; // its answer reaches the cart that is gone
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // The answer must not start the detail screen from a cart that is gone.
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void aWeighedGoodWithFlavoursTakesAWeightWithinItsStock() {
        // The store is changed under the server object's lock and before the menu opens, so the
        // app loads the edited good and stock.
        synchronized (shop.server()) { // 凉拌花生米 with 加料, and 3 (斤) of it in stock
            for (JsonElement g : shop.server().store().getAsJsonArray("goods")) {
                if (g.getAsJsonObject().get("id").getAsInt() == 205) {
                    // Giving good 205 radio id 2 makes its tap open the flavour dialog, where the
                    // weight field is.
                    g.getAsJsonObject().add("radioIds", JsonParser.parseString("[2]"));
                }
            }
            shop.server().store().getAsJsonArray("inventory").add(JsonParser.parseString(
                    "{\"shopId\": 101, \"gid\": 205, \"goodsNum\": 3, \"goodsThreshold\": 1, \"isWarn\": 1}"));
        }
        OrderActivity menu = fastMenu();
        Ordering.tap(menu, "凉拌花生米");
        View window = flavourDialog(menu).getDialog().getWindow().getDecorView();
        ((EditText) window.findViewById(R.id.et_jin)).setText("2.5"); // the weight replaces the dialog's 1, within the stock
        window.findViewById(R.id.tv_queding).performClick();
        Waits.until("凉拌花生米 in the cart", () -> Ordering.cartLine(shop.server(), "", 205) != null);
        // A delta of 0 requires exactly 2.5, the typed weight, not the dialog's default of 1.
        assertEquals(2.5, Ordering.cartLine(shop.server(), "", 205).get("itemNum").getAsDouble(), 0);
    }

    /** The menu that the table board's 切换快餐模式 opens, once the app's service has started. */
    private static OrderActivity fastMenu() {
        // The board's 切换快餐模式 starts the menu; it is built from that intent before the service
        // runs.
        TableActivity board = Ordering.board();
        board.findViewById(R.id.tv_change_fast).performClick();
        OrderActivity menu = Ordering.menu(shadowOf(board).getNextStartedActivity());
        AppStart.runStartedService();
        return menu;
    }

    /**
     * Polls until a FlavorFragmentDialog has a live dialog, then returns the first such fragment
     * from the menu.
     */
    static FlavorFragmentDialog flavourDialog(OrderActivity menu) {
        Waits.until("the flavour dialog", () -> {
            for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
                if (f instanceof FlavorFragmentDialog && ((DialogFragment) f).getDialog() != null) {
                    return true;
                }
            }
            return false;
        });
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
            if (f instanceof FlavorFragmentDialog) {
                return (FlavorFragmentDialog) f;
            }
        }
        // Only reached if the fragment was gone between the wait and the lookup.
        throw new AssertionError();
    }
}
