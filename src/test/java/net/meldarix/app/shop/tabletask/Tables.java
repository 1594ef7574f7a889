package net.meldarix.app.shop.tabletask;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.service.AppStart;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stub.server.ShopServer;
import stub.server.TableArea;

/** The table board as a user works it: the home after the app's start, its table cells, the title's filter. */
public final class Tables {

    private Tables() {
    }

    /** Login, shop 101, shift, the board (TableActivity) once the sync shows these tables on it, e.g. "大厅—A1" (area—table). */
    public static TableActivity board(String... cells) {
        TableActivity home = AppStart.home();
        AppStart.runStartedService();
        // The wait ends once every named cell is shown. With no names, allMatch is true at once,
        // so it returns without waiting for the sync.
        Waits.until("the tables", () -> Arrays.stream(cells).allMatch(c -> find(home, c) != null));
        return home;
    }

    /** The cell of a table on the board, e.g. "大厅—A1" (area—table), or null when it isn't shown. */
    public static View cell(Activity screen, String name) {
        TextView label = find(screen, name);
        if (label == null) {
            return null;
        }
        View v = label;
        // Climbs from the label to the cell root. This assumes every matching label sits inside a
        // text_rl. Otherwise the climb reaches a parent that is not a View, and the cast fails.
        while (v.getId() != R.id.text_rl) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The status the cell shows (空 / 自助点单 / 就餐中 ...), waited for until it is the expected one. */
    public static void waitStatus(Activity screen, String name, String status) {
        Waits.until(name + " " + status, () -> {
            View cell = cell(screen, name);
            // The shown status is trimmed before comparing, so padding around it does not matter.
            // find itself matches untrimmed text only.
            return cell != null && status.equals(((TextView) cell.findViewById(R.id.text_satuts)).getText().toString().trim());
        });
    }

    /** Picks an entry of the title's filter (全部, 空台, 已开台, 已结账, 未结账, 自助点单). */
    static void filter(TableActivity board, String entry) {
        // Tapping the title opens the filter popup. getLatestPopupWindow then picks the newest
        // popup, which must be this one.
        board.findViewById(R.id.table_titleview).findViewById(R.id.tv_title_name).performClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i))) {
                // The click passes no row view. Position and id are both the list index.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no filter entry " + entry);
    }

    /**
     * Puts an order on a table with a plain store edit, as the server's own paths would have left it (a
     * guest's self-order, an order placed from the cart, a paid bill); lines are {gid, name, price, num}.
     */
    public static JsonObject putOrder(ShopServer server, int tableId, int status, int person, Object[]... lines) {
        // The store edit and the change notice happen under the server's lock. Code that also
        // locks on the server sees both or neither.
        synchronized (server) {
            JsonObject order = newOrder(server, tableId, status, person, lines);
            addOrder(server, order);
            // Shop 101 is the shopId newOrder writes. Without this call the board's rows are not
            // rebuilt from the edited orders.
            TableArea.ordersChanged(server, 101);
            return order;
        }
    }

    /**
     * The order putOrder puts on a table, not yet in the store: a caller sets its own fields, then addOrder.
     * Each line carries its good's unit (itemUnit) from the store's goods, as the server's paths do.
     */
    public static JsonObject newOrder(ShopServer server, int tableId, int status, int person, Object[]... lines) {
        JsonObject order = new JsonObject();
        // The oid is built as "T" + table + "-" + nanoTime, e.g. "T5-8123456789". Two orders
        // differ as long as their nanoTime readings differ.
        order.addProperty("oid", "T" + tableId + "-" + System.nanoTime());
        order.addProperty("shopId", 101);
        order.addProperty("tableId", tableId);
        order.addProperty("status", status);
        order.addProperty("person", person);
        // createTime is in seconds, not milliseconds.
        order.addProperty("createTime", System.currentTimeMillis() / 1000);
        order.addProperty("createName", "张店长");
        order.addProperty("createType", 1);
        order.addProperty("remark", "");
        JsonArray rows = new JsonArray();
        // The cast binds before "* 10", so the base is 0..999990 in steps of 10. Line ids then
        // count up by one from it, e.g. 12345 gives 123450, 123451.
        int odid = (int) (System.nanoTime() % 100000) * 10;
        for (Object[] l : lines) {
            JsonObject line = new JsonObject();
            line.addProperty("odid", odid++);
            line.addProperty("gid", (Number) l[0]);
            line.addProperty("itemName", (String) l[1]);
            line.addProperty("itemPrice", (Number) l[2]);
            line.addProperty("itemNum", (Number) l[3]);
            // Every good is scanned. If several share the gid, the last one's unit wins. If none
            // matches, the line has no itemUnit.
            for (JsonElement good : server.store().getAsJsonArray("goods")) {
                if (good.getAsJsonObject().get("id").getAsInt() == ((Number) l[0]).intValue()) {
                    line.add("itemUnit", good.getAsJsonObject().get("unit"));
                }
            }
            for (String key : new String[]{"returnNum", "freeNum", "waitNum", "refundNum", "serve", "urge", "returnReason"}) {
                line.addProperty(key, 0);
            }
            line.addProperty("discount", 100);
            line.addProperty("remark", "");
            rows.add(line);
        }
        order.add("lines", rows);
        order.add("payments", new JsonArray());
        return order;
    }

    /** Adds an order to the store's orders (the board's rows are not made again: see TableArea.ordersChanged). */
    public static void addOrder(ShopServer server, JsonObject order) {
        synchronized (server) {
            // The orders array is made on first use. order() and liveOrder() depend on it being
            // there.
            if (!server.store().has("orders")) {
                server.store().add("orders", new JsonArray());
            }
            server.store().getAsJsonArray("orders").add(order);
        }
    }

    /** The order of the store with this oid. */
    public static JsonObject order(ShopServer server, String oid) {
        synchronized (server) {
            // This expects the orders array to exist. addOrder creates it.
            for (com.google.gson.JsonElement o : server.store().getAsJsonArray("orders")) {
                if (o.getAsJsonObject().get("oid").getAsString().equals(oid)) {
                    return o.getAsJsonObject();
                }
            }
            return null;
        }
    }

    /** The live order (status 1-4) on a table, or null. */
    static JsonObject liveOrder(ShopServer server, int tableId) {
        synchronized (server) {
            if (!server.store().has("orders")) {
                return null;
            }
            for (com.google.gson.JsonElement o : server.store().getAsJsonArray("orders")) {
                JsonObject order = o.getAsJsonObject();
                int status = order.get("status").getAsInt();
                // Statuses 1 through 4 inclusive count as live. The first match in store order is
                // returned.
                if (order.get("tableId").getAsInt() == tableId && status >= 1 && status <= 4) {
                    return order;
                }
            }
            return null;
        }
    }

    /** A shown TextView with exactly this text, the screen laid out first. */
    public static TextView find(Activity screen, String text) {
        View root = screen.getWindow().getDecorView();
        // Lists only make their rows once laid out, so the search runs after layout.
        layout(root);
        return find(root, text);
    }

    /** Lays a window's views out (1280 x 6000, tall enough for every area of the board) so that its lists make their rows. */
    public static void layout(View root) {
        // Both sizes are exact pixel sizes. The height is chosen so that no area of the board is
        // cut off.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 6000);
    }

    /** The visible TextView under a view with exactly this text, or null. */
    public static TextView find(View view, String text) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text must match exactly. The first match in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
