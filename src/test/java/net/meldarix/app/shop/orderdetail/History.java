package net.meldarix.app.shop.orderdetail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.service.AppStart;
import net.meldarix.app.shop.tabletask.Tables;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stub.server.ShopServer;

/** The order history as a user reaches it (the board's drawer) and paid orders as checkout leaves them in the store. */
public final class History {

    private History() {
    }

    /** Login, shop 101, shift, the board; the drawer entry (R.id.tv_order, tv_refund_audit, tv_printer_log) opens its screen. */
    public static <T extends Activity> T fromDrawer(int entry, Class<T> screen) {
        TableActivity board = AppStart.home();
        board.findViewById(entry).performClick();
        // Waits.nextScreen gives the intent the drawer click started; the screen is built from it
        // so it gets the same extras.
        return Robolectric.buildActivity(screen, Waits.nextScreen(board)).setup().get();
    }

    /**
     * A paid dine-in order on a table, as CheckoutArea leaves it once paid in cash and the table cleared
     * (status 5 with payTime, price, chargePrice, payments, change; see its top comment); lines are {gid, name,
     * price, num}; createdAgo in seconds.
     */
    public static JsonObject paidOrder(ShopServer server, int tableId, long createdAgo, Object[]... lines) {
        // The store is shared with the server's threads, so the order is built and added under the
        // server's lock.
        synchronized (server) {
            // In seconds, as the store keeps createTime: createdAgo 60 makes an order one minute
            // old.
            long created = System.currentTimeMillis() / 1000 - createdAgo;
            JsonObject order = Tables.newOrder(server, tableId, 5, 2, lines); // status 5, ended: the paid table was cleared
            // The oid is the prefix, the table id, then nanoTime modulo 10^8. For table 12 it
            // starts "202612", which OrderListTest's 12-character search relies on.
            order.addProperty("oid", "2026" + tableId + System.nanoTime() % 100000000L);
            order.addProperty("createTime", created);
            double price = 0;
            for (Object[] l : lines) {
                // Price is the sum of price × num: {18, 1} and {5, 2} give 18 + 10 = 28.
                price += ((Number) l[2]).doubleValue() * ((Number) l[3]).doubleValue();
            }
            JsonObject cash = new JsonObject();
            cash.addProperty("paymentId", 1);
            cash.addProperty("name", "现金");
            // Cash pays exactly the price, so change and chargePrice stay 0.
            cash.addProperty("price", price);
            JsonArray payments = new JsonArray();
            payments.add(cash);
            order.add("payments", payments);
            order.addProperty("price", price);
            order.addProperty("chargePrice", 0);
            order.addProperty("change", 0);
            // Paid 1800 s, half an hour, after it was created.
            order.addProperty("payTime", created + 1800);
            Tables.addOrder(server, order);
            return order;
        }
    }

    /** The texts of the visible TextViews under a view that start with a prefix, in order (the view laid out first). */
    public static List<String> texts(View root, String prefix) {
        Tables.layout(root);
        List<String> out = new ArrayList<>();
        collect(root, prefix, out);
        return out;
    }

    private static void collect(View view, String prefix, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // With an empty prefix every visible TextView matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), prefix, out);
            }
        }
    }
}
