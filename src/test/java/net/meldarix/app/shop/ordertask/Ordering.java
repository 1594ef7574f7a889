package net.meldarix.app.shop.ordertask;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.KeyBoardActivity;
import net.meldarix.app.shop.activity.ScanActivity;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.service.AppStart;
import net.meldarix.app.shop.shopcar.ShoppingCarActivity;
import net.meldarix.app.shop.tabletask.Tables;
import net.zxing.view.QRCodeView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import stub.server.ShopServer;

/** Ordering as a user works it: from the board (or fast mode) to the menu, its goods, the cart. */
public final class Ordering {

    private Ordering() {
    }

    /** The board (Tables.board) on the front desk's terminal. */
    public static TableActivity board() {
        // This is set before the board is built, so the board's setup sees this serial.
        ShadowBuild.setSerial("PT2026000101");
        return Tables.board("大厅—A1");
    }

    /** Taps a table on the board, types the guests and 点菜 on the keypad: the menu for that table. */
    public static OrderActivity openTable(TableActivity board, String cell, int guests) {
        Tables.cell(board, cell).performClick();
        // The click only records the started intent, so the keypad is built from it by hand.
        KeyBoardActivity keys = Robolectric.buildActivity(KeyBoardActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
        if (guests > 0) {
            // Digit keys are looked up by the name num_<n>, so only counts that have such a key
            // can be typed.
            keys.findViewById(keys.getResources().getIdentifier("num_" + guests, "id", keys.getPackageName())).performClick();
        }
        keys.findViewById(R.id.key_cofrim).performClick(); // 点菜
        // Peeking leaves the intent queued for the get on the next line.
        Waits.until("the order screen", () -> shadowOf(keys).peekNextStartedActivity() != null);
        return menu(shadowOf(keys).getNextStartedActivity());
    }

    /** The oid of the table's order that the order screen was opened for. */
    public static String oid(OrderActivity menu) {
        // The board passes the table entity under the "table" extra. Its oid is the order the menu
        // edits.
        return ((Table) menu.getIntent().getSerializableExtra("table")).getOid();
    }

    /** Builds the order screen of an intent and waits for its goods. */
    public static OrderActivity menu(Intent intent) {
        OrderActivity menu = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        // A menu may finish at once instead of listing goods, as for a table with waiting items,
        // so waiting for 宫保鸡丁 alone would time out.
        Waits.until("the menu", () -> menu.isFinishing() || AppStart.shows(menu, "宫保鸡丁"));
        return menu;
    }

    /** The scan screen's camera view. */
    public static QRCodeView camera(ScanActivity scan) {
        return scan.findViewById(R.id.viewfinder_view);
    }

    /** A picture of a QR code holding text, made with the zxing core. */
    public static Bitmap picture(String text) throws Exception {
        // Each module of the 240×240 matrix becomes one pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // The matrix takes (x, y) while pixels are row-major. For example, x=3, y=1 lands
                // at 1*240+3 = 243.
                pixels[y * 240 + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888);
    }

    /** Taps the entry (a category or a good) showing this text. */
    public static void tap(Activity screen, String text) {
        tap(screen.getWindow().getDecorView(), text);
    }

    /** Taps the entry showing this text in a window (a screen's or a dialog's). */
    public static void tap(View root, String text) {
        Waits.until(text, () -> {
            // A layout pass runs before each search, so views added since the last pass can be
            // found.
            Tables.layout(root);
            return Tables.find(root, text) != null;
        });
        View v = Tables.find(root, text);
        // The text usually sits in a child of the clickable row, so the search climbs to the
        // nearest ancestor with a listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // The condition is always true: only what Waits.until does before its first check is
        // wanted here.
        Waits.until("the tap", () -> true);
    }

    /** The cart bar: the server cart of the order screen. */
    public static ShoppingCarActivity cart(OrderActivity menu) {
        // Clicking the bar only records the cart's intent. cartOf builds the cart from it.
        menu.findViewById(R.id.rl_shopcar).performClick();
        return cartOf(menu);
    }

    /**
     * This builds the cart that `from` last started and waits until its list has an adapter.
     * GuestOrderTest uses it directly because the menu starts the cart on its own.
     */
    static ShoppingCarActivity cartOf(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class, next).setup().get();
        Waits.until("the cart's data", () -> {
            // A layout pass in every round lets visibility changes reach isShown.
            Tables.layout(cart.getWindow().getDecorView());
            return loaded(cart.getWindow().getDecorView());
        });
        return cart;
    }

    /** Whether a shown cart list has its adapter: the fragment sets it once the cart's answer is in. */
    private static boolean loaded(View view) {
        // Only the shown rv_shopcar counts. isShown needs every ancestor visible, so a list on a
        // hidden tab does not count.
        if (view instanceof RecyclerView && view.getId() == R.id.rv_shopcar && view.isShown()) {
            return ((RecyclerView) view).getAdapter() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (loaded(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The store's baskets of an order ("" and basketType 2 for a fast-food cart). */
    static JsonArray baskets(ShopServer server, String oid) {
        // This takes the same lock as the tests' own store edits. Deep copies let callers read the
        // baskets outside the lock, and edits to them never reach the store.
        synchronized (server) {
            JsonArray out = new JsonArray();
            // The store has no "trolleys" key until a first basket exists. The result is then an
            // empty array.
            if (server.store().has("trolleys")) {
                for (JsonElement e : server.store().getAsJsonArray("trolleys")) {
                    if (e.getAsJsonObject().get("oid").getAsString().equals(oid)) {
                        out.add(e.deepCopy());
                    }
                }
            }
            return out;
        }
    }

    /** Units of goods and packages in an order's baskets with this status (0 being filled, 1 waiting). */
    public static double units(ShopServer server, String oid, int status) {
        // A double, because weighed goods carry fractional counts, such as 1.5 in SearchScanTest.
        double n = 0;
        for (JsonElement e : baskets(server, oid)) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("status").getAsInt() == status) {
                for (JsonElement g : b.getAsJsonArray("goods")) {
                    n += g.getAsJsonObject().get("itemNum").getAsDouble();
                }
                // A set meal counts by its own num, so one meal is 1 unit whatever it holds.
                for (JsonElement g : b.getAsJsonArray("packages")) {
                    n += g.getAsJsonObject().get("num").getAsDouble();
                }
            }
        }
        return n;
    }

    /** The store's cart line of a good in an order's baskets, or null. */
    static JsonObject cartLine(ShopServer server, String oid, int gid) {
        // This returns the first match across all baskets, as a copy taken from baskets().
        for (JsonElement e : baskets(server, oid)) {
            for (JsonElement g : e.getAsJsonObject().getAsJsonArray("goods")) {
                if (g.getAsJsonObject().get("gid").getAsInt() == gid) {
                    return g.getAsJsonObject();
                }
            }
        }
        return null;
    }
}
