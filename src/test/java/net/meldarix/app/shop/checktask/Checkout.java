package net.meldarix.app.shop.checktask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.ordertask.Ordering;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.shopcar.ShoppingCarActivity;
import net.meldarix.app.shop.tabletask.Tables;

import org.robolectric.Robolectric;

import stub.server.ShopServer;

/** The way to the checkout screen as a user takes it: the app's start, the board, a table's bill, 结账. */
public final class Checkout {

    private Checkout() {
    }

    /**
     * Puts dishes on a table's order in the store as the server has them once they were ordered (status 3):
     * lines are {gid, name, price, num}.
     */
    static JsonObject putOrder(ShopServer server, int tableId, Object[]... lines) {
        // Status 3 is the order as placed. Each line is {gid, name, price, num}.
        return Tables.putOrder(server, tableId, 3, 2, lines);
    }

    /** Taps an ordered table on the board: its bill; 结账 there opens the checkout screen. */
    public static CheckActivity open(TableActivity board, String table, String total) {
        // The cell is clicked only once the board shows the order as 未结账.
        Tables.waitStatus(board, table, "未结账");
        Tables.cell(board, table).performClick();
        // Robolectric records a started activity's Intent but does not start it, so each screen is
        // built here from its Intent.
        Intent next = shadowOf(board).getNextStartedActivity();
        return check(Robolectric.buildActivity(ShoppingCarActivity.class, next).setup().get(), total);
    }

    /**
     * Dishes tapped on a table's menu and placed from its cart (下单), the way ordering puts them on the
     * table's order: the cart screen, on its 已下单 tab (the bill).
     */
    static ShoppingCarActivity order(TableActivity board, String table, String... dishes) {
        OrderActivity menu = Ordering.openTable(board, table, 2);
        for (String dish : dishes) {
            Ordering.tap(menu, dish);
        }
        ShoppingCarActivity cart = Ordering.cart(menu);
        Waits.until("the cart", () -> Tables.find(cart, "下单") != null);
        Tables.find(cart, "下单").performClick();
        // The tab's label carries one per dish tapped. Three dishes give "已下单（3.00）", so this
        // holds only while each tap adds one.
        Ordering.tap(cart, "已下单（" + dishes.length + ".00）"); // the order placed: its tab
        return cart;
    }

    /** 结账 on a table's bill: the checkout screen, once it shows what is due. */
    static CheckActivity check(ShoppingCarActivity bill, String total) {
        // 结账 is tapped only once the bill shows the whole total, so the checkout opens on the full
        // order.
        Waits.until("the bill", () -> Tables.find(bill, "￥" + total) != null);
        Tables.find(bill, "结账").performClick();
        Intent check = shadowOf(bill).getNextStartedActivity();
        // Checks that 结账 started the checkout before building it.
        assertEquals(CheckActivity.class.getName(), check.getComponent().getClassName());
        CheckActivity screen = Robolectric.buildActivity(CheckActivity.class, check).setup().get();
        // Returns only once the screen shows what is due, e.g. "应收：￥70.00".
        waitText(screen, R.id.check_yinshoujine, "应收：￥" + total);
        return screen;
    }

    /** Taps one of the checkout's more actions (打印客户单, 挂账, 其他折扣, 服务费, 整单废止 ...). */
    static void more(CheckActivity screen, String action) {
        Tables.find(screen, "");
        // The search is limited to more_list, so a view with the same text elsewhere on the screen
        // is not clicked.
        Tables.find(screen.findViewById(R.id.more_list), action).performClick();
    }

    static void waitText(Activity screen, int id, String text) {
        // Passes only on an exact match of the whole text.
        Waits.until(text, () -> text.equals(((TextView) screen.findViewById(id)).getText().toString()));
    }
}
