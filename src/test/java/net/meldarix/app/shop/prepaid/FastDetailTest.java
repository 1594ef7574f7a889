package net.meldarix.app.shop.prepaid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.checktask.CheckActivity;
import net.meldarix.app.shop.orderdetailtask.view.PrepaidModeCheckOrderDetailActivity;
import net.meldarix.app.shop.ordertask.Ordering;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.service.AppStart;
import net.meldarix.app.shop.service.WebSocketManager;
import net.meldarix.app.shop.shopcar.ShoppingCarActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import cn.weipass.pos.sdk.LatticePrinter;
import stub.server.ShopServer;

/** J43: a fast-food order's detail after it was placed: its total, printed on the front desk's printer, then on to checkout. */
@RunWith(RobolectricTestRunner.class)
public class FastDetailTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @After
    public void stopSocket() {
        WebSocketManager.getInstance().closeWebSocket();
    }

    @Test
    public void placedFastOrderIsShownPrintedAndGoesOnToCheckout() {
        ShadowBuild.setManufacturer("WANGPOS"); // the front desk's terminal prints the ticket itself
        LatticePrinter.PRINTED.clear();
        PrepaidModeCheckOrderDetailActivity detail = placeFastOrder(shop.server());
        Waits.until("合计6元", () -> "合计6元".equals(((TextView) detail.findViewById(R.id.all_price_tv)).getText().toString()));

        detail.findViewById(R.id.title_view).findViewById(R.id.ll_image_2).performClick();
        Waits.until("the ticket", () -> LatticePrinter.PRINTED.stream().anyMatch(l -> l.contains("可乐")));

        detail.findViewById(R.id.check_tv).performClick(); // 结账
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CheckActivity.class.getName(), next.getComponent().getClassName());
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class, next).setup().get();
        Waits.until("应收 6.00", () -> "应收：￥6.00".equals(((TextView) check.findViewById(R.id.check_yinshoujine)).getText().toString()));
    }

    /** Fast mode from the board: one 可乐 (4) and one 米饭 (2) placed from the cart; the order's detail it goes on to. */
    public static PrepaidModeCheckOrderDetailActivity placeFastOrder(ShopServer server) {
        TableActivity board = Ordering.board();
        board.findViewById(R.id.tv_change_fast).performClick();
        OrderActivity menu = Ordering.menu(shadowOf(board).getNextStartedActivity());
        AppStart.runStartedService();
        Ordering.tap(menu, "可乐");
        Waits.until("可乐 in the cart", () -> Ordering.units(server, "", 0) == 1);
        Ordering.tap(menu, "米饭");
        Waits.until("米饭 in the cart", () -> Ordering.units(server, "", 0) == 2);
        ShoppingCarActivity cart = Ordering.cart(menu);
        Waits.until("the cart's lines", () -> {
            Ordering.layout(cart);
            return AppStart.shows(cart, "米饭");
        });
        cart.findViewById(R.id.bt_bottom_right).performClick(); // 下单
        Waits.until("the detail", () -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(PrepaidModeCheckOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PrepaidModeCheckOrderDetailActivity.class, next).setup().get();
    }
}
