/*
 * Helpers that reach the take-out screen as a user would and then read or tap it. open starts the
 * app, waits for the synced counters and opens the screen from the home drawer. row, serials and
 * tap locate orders either in the shown RecyclerView's adapter data or in its laid-out rows.
 * dialog and pick wait for fragment dialogs and pop-up lists, and order and counter read the stub
 * server's store directly. tap depends on a fixed order of calls: wait for the data, scroll, wait
 * for the row, then click.
 */
package net.meldarix.app.shop.takeouttask;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.List;
import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.service.AppStart;
import net.meldarix.app.shop.utils.CommonUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.server.ShopServer;

/** The take-out screen as a user reaches it: the app's start, the sync, then 外卖接单 in the home drawer. */
final class TakeOuts {

    private TakeOuts() {
    }

    /**
     * The screen is opened only after the stored new-order count for shop 101 reads "2", which
     * means the sync has reached the counters.
     */
    static TakeOutActivity open() {
        TableActivity home = AppStart.home();
        AppStart.runStartedService();
        Waits.until("the take-out counters", () -> "2".equals(CommonUtil.getSharedPreferences("101TakeOutNewNum")));
        home.findViewById(R.id.tv_take_out).performClick();
        // The activity is built from the screen that the drawer tap asked for, and setup runs it
        // through its lifecycle until it is shown.
        return Robolectric.buildActivity(TakeOutActivity.class, Waits.nextScreen(home)).setup().get();
    }

    /** The shown order row whose number reads #serial, or null. */
    static View row(Activity screen, String serial) {
        // Order numbers are shown with a leading "#", so serial "12" is matched as "#12".
        return row(screen.getWindow().getDecorView(), "#" + serial);
    }

    /**
     * Depth-first search that skips any subtree that is not VISIBLE. A view with id item_index is
     * cast to TextView, so that id must belong to a TextView.
     */
    private static View row(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == R.id.item_index && text.equals(((TextView) view).getText().toString())) {
            View row = view;
            // Climbs from the number label to the view whose parent is the RecyclerView, which is
            // the whole row and holds its buttons.
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The numbers of the orders the shown list holds. */
    static List<String> serials(Activity screen) {
        List<String> serials = new ArrayList<>();
        // Uses the first visible recycler_take_out found depth-first, and returns an empty list
        // when none is shown.
        RecyclerView list = list(screen.getWindow().getDecorView());
        if (list != null) {
            // Reading the adapter's data includes orders whose rows are not laid out yet, which is
            // why tap scrolls before it looks for a row.
            for (TakeOutOrder order : ((TakeOutAdapter) list.getAdapter()).getData()) {
                serials.add(order.getSerialNumber());
            }
        }
        return serials;
    }

    private static RecyclerView list(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == R.id.recycler_take_out) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the order in the shown list, scrolls to it and taps one of its buttons. */
    static void tap(Activity screen, String serial, int button) {
        Waits.until("order #" + serial, () -> serials(screen).contains(serial));
        // The index in the adapter's data is the adapter position, so scrolling there makes the
        // RecyclerView bind that row.
        list(screen.getWindow().getDecorView()).scrollToPosition(serials(screen).indexOf(serial));
        Waits.until("the row of #" + serial, () -> row(screen, serial) != null);
        row(screen, serial).findViewById(button).performClick();
    }

    /** The dialog shown under the tag, once it is up. */
    static View dialog(Activity screen, String tag) {
        Waits.until(tag, () -> {
            DialogFragment df = (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
            // All three checks are needed: the fragment is found, its view is created, and its
            // dialog is on screen, before getView is returned.
            return df != null && df.getView() != null && df.getDialog().isShowing();
        });
        return ((DialogFragment) screen.getFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** Picks an item of the drop-down list (PopMenu) that is up. */
    static void pick(Activity screen, String item) {
        // Pop-up lists live in their own windows, so every root that the shadow window manager
        // holds is searched, not only the activity's.
        WindowManager wm = (WindowManager) screen.getSystemService(Context.WINDOW_SERVICE);
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            ListView list = root.findViewById(R.id.listView);
            if (list != null && list.isShown()) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                        // Items are matched by String.valueOf, and the click passes a freshly made
                        // row view along with the position.
                        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                        return;
                    }
                }
            }
        }
        // Reached only when no shown list holds the item, so the test fails with the missing
        // item's name.
        throw new AssertionError("no drop-down item " + item);
    }

    static JsonObject order(ShopServer server, String oid) {
        // Linear search by oid that returns the store's own object, so callers' edits change the
        // server's state; it gives null when no order matches.
        for (JsonElement e : server.store().getAsJsonArray("takeOutOrders")) {
            if (e.getAsJsonObject().get("oid").getAsString().equals(oid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static int counter(ShopServer server, String name) {
        // All counters live in the first object of takeOutCounters.
        return server.store().getAsJsonArray("takeOutCounters").get(0).getAsJsonObject().get(name).getAsInt();
    }
}
