package net.meldarix.app.shop.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;

import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.manager.TableManager;
import net.meldarix.app.shop.ordertask.Ordering;
import net.meldarix.app.shop.ordertask.view.OrderActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J16: live events over the WebSocket the server hands out (table changes; cart changes and a table closed, which
 * reach only the screen showing that table; reconnect).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class LiveEventsTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void tableCartAndCloseEventsReachTheAppAndADroppedSocketComesBack() throws Exception {
        TableActivity home = AppStart.syncedHome(shop.server()); // the login frame's token was accepted
        // Registered before any push, so no broadcast is missed.
        List<Intent> events = listen("order_trolley_changed", "action_close_table");

        // a colleague opens table A2 for three: the board shows it
        JsonObject order = new JsonObject();
        order.addProperty("shopId", 101);
        order.addProperty("oid", "O5001");
        order.addProperty("tableId", 12);
        order.addProperty("status", 2);
        order.addProperty("person", 3);
        order.addProperty("price", "0.00");
        // The order goes into the store before the version push. The other way round, the app
        // could poll before the order is there.
        shop.server().store().getAsJsonArray("tableOrders").add(order);
        shop.server().sync().pushTableVer(101);
        // Waits on the oid; status and person are checked once it arrived.
        Waits.until("the opened table", () -> "O5001".equals(TableManager.getTableBytableId(12).getOid()));
        assertEquals(2, TableManager.getTableBytableId(12).getStatus());
        assertEquals("3", TableManager.getTableBytableId(12).getTableprenson());

        // A1's menu is open (tapping A1 told the server, changeTable): A2 closed does not close it, A1's cart and close reach it
        OrderActivity menu = Ordering.openTable(home, "大厅—A1", 2);
        // Table 12 (A2) closing must leave A1's open menu alone. The cart push is for table 11, A1
        // itself.
        shop.server().sync().pushCloseTable(101, 12);
        shop.server().sync().pushOrderTrolley(101, 11);
        // the goods' reload after the sync also says the cart changed, without a frame: only the frames count here
        Waits.until("the cart event", () -> {
            // The goods reload can broadcast at any time during the wait, so frameless events are
            // dropped on every poll.
            events.removeIf(e -> !e.hasExtra("data"));
            return events.size() == 1;
        });
        assertEquals("OrderTrolley", events.get(0).getStringExtra("type"));
        assertFalse(menu.isFinishing());
        // Now table 11 itself: this close must finish A1's menu.
        shop.server().sync().pushCloseTable(101, 11);
        Waits.until("the menu closed", menu::isFinishing);
        assertEquals("closeTable", events.get(1).getStringExtra("type"));

        // the server closes the socket going away and is back at once: the app fetches the address again and logs in anew
        shop.server().setDown(true);
        shop.server().setDown(false);
        Waits.until("the reconnect", 10000, () -> shop.server().sync().loggedIn(101) == 1);
    }

    static List<Intent> listen(String... actions) {
        // Copy-on-write, so the waits can iterate and removeIf while the receiver adds without a
        // ConcurrentModificationException.
        List<Intent> got = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, filter);
        return got;
    }
}
