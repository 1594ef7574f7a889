/*
 * Drives online guest orders against the stub server. guestOrder writes an order straight into the
 * server's store and signals the change. The home then shows a popup for the new order, and the
 * tests follow it into the order detail and the drawer's delivery-order list with its type
 * filters. The second test covers a day with no orders: the list's toast, a search for an oid that
 * is not stored, and the detail opened with oid "-1". Screens started by a click are read back as
 * intents and built with Robolectric; detail() checks the target class first.
 */
package net.meldarix.app.shop.reservetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.fragment.ShowLastestWctOrder;
import net.meldarix.app.shop.service.AppStart;
import net.meldarix.app.shop.tabletask.Tables;
import net.meldarix.app.shop.takeouttask.view.DeliveryOrdersActivity;
import net.meldarix.app.shop.takeouttask.view.OrderDetailToOutActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.ShopServer;
import stub.server.TableArea;

/** J54: the WeChat / self-service orders of the day, an order's detail, and the popup a new one brings up. */
@RunWith(RobolectricTestRunner.class)
public class OnlineOrdersTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void theDaysOnlineOrdersTheirDetailAndTheNewOrderPopup() {
        TableActivity home = Tables.board("大厅—A1");
        // A type 1 order at table 13. Lines are {gid, name, price, num}, so it holds two of gid
        // 206 at 2 and one of gid 203 at 32.
        guestOrder(shop.server(), "202612130000000001", 1, 13, "刘女士", new Object[]{206, "米饭", 2, 2}, new Object[]{203, "宫保鸡丁", 32, 1});
        // Type 2 with tableId 0 is take-out, so guestOrder adds the address and the 5.0 delivery
        // fee checked below. Being written second, it is the newest order.
        guestOrder(shop.server(), "202612130000000002", 2, 0, "陈先生", new Object[]{204, "酸菜鱼", 58, 1});

        // the new order's popup on the home, 查看 opens the newest order
        Waits.until("the popup", () -> popup(home) != null);
        popup(home).getView().findViewById(R.id.tv_look).performClick();
        OrderDetailToOutActivity newest = detail(Waits.nextScreen(home));
        // The popup passes oid "-1" rather than a real oid, and the detail then shows the newest
        // order, the take-out one.
        assertEquals("-1", newest.getIntent().getStringExtra("oid"));
        Waits.until("the newest order", () -> AppStart.shows(newest, "姓名：陈先生"));
        assertEquals("外卖", shows(newest, R.id.out_type).replace("订单类型：", ""));
        // This is the moveFee of 5.0 that guestOrder sets on every non-type-1 order.
        assertEquals("5.0", shows(newest, R.id.tv_move_fee));

        // the drawer's 外卖订单: today's orders, then only the take-out ones
        home.findViewById(R.id.tv_order_out).performClick();
        DeliveryOrdersActivity list = Robolectric.buildActivity(DeliveryOrdersActivity.class, Waits.nextScreen(home)).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_counter);
        // Both orders of the day are listed. The take-out filter then leaves only the type 2
        // order, and the all filter brings both back.
        Waits.until("today's orders", () -> rows.getAdapter().getItemCount() == 2);
        list.findViewById(R.id.tv_outorder_out).performClick();
        Waits.until("the take-out orders", () -> rows.getAdapter().getItemCount() == 1);
        list.findViewById(R.id.tv_outorder_all).performClick();
        Waits.until("today's orders", () -> rows.getAdapter().getItemCount() == 2);

        // 刘女士's order at table A3: its detail with the dishes
        Tables.layout(list.getWindow().getDecorView());
        rows.getChildAt(0).findViewById(R.id.ll_order).performClick();
        // The row's click starts the detail from the list, so its intent is read from the list's
        // shadow, not the home's.
        OrderDetailToOutActivity detail = detail(shadowOf(list).getNextStartedActivity());
        Waits.until("the order", () -> AppStart.shows(detail, "姓名：刘女士"));
        assertEquals(true, AppStart.shows(detail, "米饭") && AppStart.shows(detail, "宫保鸡丁"));
        // The order lines carry no unit, so these units come from the app's own goods data.
        assertEquals(true, AppStart.shows(detail, "2碗") && AppStart.shows(detail, "1份")); // each with its unit
        // The table row is shown for the type 1 order, which has a table.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.out_table).getVisibility());
    }

    @Test
    public void anUnknownOrderIsNotFound() {
        TableActivity home = Tables.board("大厅—A1");
        home.findViewById(R.id.tv_order_out).performClick();
        DeliveryOrdersActivity list = Robolectric.buildActivity(DeliveryOrdersActivity.class, Waits.nextScreen(home)).setup().get();
        // With no orders stored, the list's first load ends in this toast. Waiting for it keeps
        // the search below from racing that load.
        Waits.until("no orders today", () -> "没有查到数据".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // ll_image_2 in the title opens the search bar, and idling the main looper lets it finish
        // before et_search is used.
        list.findViewById(R.id.tv_title).findViewById(R.id.ll_image_2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText oid = list.findViewById(R.id.et_search);
        oid.setText("202612130000000009");
        // The search fires from the keyboard's search action, not from a button.
        oid.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Waits.until("not found", () -> "未查找到该订单!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // no online order at all: the newest order's detail shows its error hint
        OrderDetailToOutActivity none = detail(new Intent(home, OrderDetailToOutActivity.class).putExtra("oid", "-1"));
        Waits.until("the hint", () -> none.findViewById(R.id.error_hint).getVisibility() == View.VISIBLE);
    }

    /**
     * Fails here if no screen was started or the wrong one was, rather than later during setup.
     */
    private static OrderDetailToOutActivity detail(Intent intent) {
        assertNotNull(intent);
        assertEquals(OrderDetailToOutActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OrderDetailToOutActivity.class, intent).setup().get();
    }

    /**
     * Returns the first popup fragment whose view exists. A popup that has been added but has no
     * view yet counts as absent, so the wait above keeps polling.
     */
    private static ShowLastestWctOrder popup(TableActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShowLastestWctOrder && f.getView() != null) {
                return (ShowLastestWctOrder) f;
            }
        }
        return null;
    }

    private static String shows(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * A guest's order from WeChat or the self-service page, put into the store as the server's own path
     * would: type 1 waits on its table as a self-order, type 2 (take-out, with a delivery fee) is paid and
     * done. Lines are {gid, name, price, num}. The shop's WeChat version goes up, the tables change.
     */
    static JsonObject guestOrder(ShopServer server, String oid, int type, int tableId, String name, Object[]... lines) {
        // Holds the server's lock across the write and both change signals, so code that also
        // locks the server sees them as one step.
        synchronized (server) {
            JsonObject order = Tables.newOrder(server, tableId, type == 1 ? 1 : 5, 2, lines);
            order.addProperty("oid", oid);
            order.addProperty("createName", name);
            order.addProperty("createType", 2);
            order.addProperty("remark", "少辣");
            order.addProperty("type", type);
            order.addProperty("name", name);
            order.addProperty("phone", "13700000000");
            order.addProperty("invoiceHeader", "");
            // Only orders that are not type 1 get an address, a delivery fee and an empty pickup
            // time.
            if (type != 1) {
                order.addProperty("address", "人民路1号");
                order.addProperty("moveFee", 5.0);
                order.addProperty("getTime", "");
            }
            Tables.addOrder(server, order);
            // Two signals are sent: the WeChat order change for shop 101, which the home's popup
            // follows, and the change to the shop's orders for the tables.
            server.sync().wechatOrder(101);
            TableArea.ordersChanged(server, 101);
            return order;
        }
    }
}
