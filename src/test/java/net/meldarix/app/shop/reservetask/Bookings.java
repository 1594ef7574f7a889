package net.meldarix.app.shop.reservetask;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.booktask.view.BookingActivity;
import net.meldarix.app.shop.entity.Reserve;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.server.ShopServer;

/** The reservations as a user reaches them: the home after the app's start, its drawer's 预订, the booking grid. */
final class Bookings {

    private Bookings() {
    }

    /** The drawer's 预订 on the home: the booking grid, once it shows the shop's reservations. */
    static ActivityController<BookingActivity> open(TableActivity home) {
        // The tap only records the start request; Waits.nextScreen takes that intent, and setup()
        // runs the booking screen up to resumed, because Robolectric does not launch it on its
        // own.
        home.findViewById(R.id.tv_booking).performClick();
        ActivityController<BookingActivity> booking = Robolectric.buildActivity(BookingActivity.class, Waits.nextScreen(home)).setup();
        // The grid fills only after its fetch answers, and 张先生 is a seeded reservation, so seeing
        // his card means the first list has arrived.
        Waits.until("the reservations", () -> names(booking.get()).contains("张先生"));
        return booking;
    }

    /** The names on the grid's cards, in order (the first cell is the "new reservation" card). */
    static String names(BookingActivity booking) {
        GridView grid = booking.findViewById(R.id.booking_gridview);
        StringBuilder names = new StringBuilder();
        // Cell 0 is the "new reservation" card, which is not a Reserve, so every loop over cards
        // starts at 1.
        for (int i = 1; i < grid.getAdapter().getCount(); i++) {
            // The comma goes only between names, so callers can compare the whole string, for
            // example "王女士,赵先生,周先生".
            names.append(names.length() == 0 ? "" : ",").append(((Reserve) grid.getAdapter().getItem(i)).getName());
        }
        return names.toString();
    }

    /** The reservation on a guest's card. */
    static Reserve card(BookingActivity booking, String name) {
        GridView grid = booking.findViewById(R.id.booking_gridview);
        for (int i = 1; i < grid.getAdapter().getCount(); i++) {
            if (((Reserve) grid.getAdapter().getItem(i)).getName().equals(name)) {
                return (Reserve) grid.getAdapter().getItem(i);
            }
        }
        throw new AssertionError("no card for " + name);
    }

    /** Taps the card of a guest's reservation; the screen it starts, or null. */
    static Intent tap(BookingActivity booking, String name) {
        GridView grid = booking.findViewById(R.id.booking_gridview);
        for (int i = 1; i < grid.getAdapter().getCount(); i++) {
            if (((Reserve) grid.getAdapter().getItem(i)).getName().equals(name)) {
                // The click is made with a null view, and position and id are both the cell index.
                grid.performItemClick(null, i, i);
                // This takes the started intent off the queue, so a second call returns null or a
                // later one.
                return shadowOf(booking).getNextStartedActivity();
            }
        }
        throw new AssertionError("no card for " + name);
    }

    /** A phone reservation that another terminal made for a table of shop 101 (time in seconds). */
    static void put(ShopServer server, String roid, int tableId, long time) {
        // Writes to the store hold the server's lock, so the new entry and the version bump become
        // visible together.
        synchronized (server) {
            JsonObject reserve = new JsonObject();
            reserve.addProperty("roid", roid);
            reserve.addProperty("shopId", 101);
            reserve.addProperty("from", 1);
            reserve.addProperty("status", 1);
            reserve.addProperty("name", "吴先生");
            reserve.addProperty("phone", "13900009999");
            reserve.addProperty("person", 2);
            reserve.addProperty("reserveTime", time);
            reserve.addProperty("tableId", tableId);
            reserve.addProperty("remark", "");
            reserve.addProperty("price", "0");
            server.store().getAsJsonArray("reservations").add(reserve);
            // Bumps the same shop as the shopId set above, 101; the reservation goes into the
            // array first, so the new version already covers it.
            server.sync().bump(101, "reservationVer");
        }
    }

    /** The reservation of the store with this roid. */
    static JsonObject reservation(ShopServer server, String roid) {
        synchronized (server) {
            for (JsonElement r : server.store().getAsJsonArray("reservations")) {
                if (r.getAsJsonObject().get("roid").getAsString().equals(roid)) {
                    return r.getAsJsonObject();
                }
            }
            // Null when no roid matches; callers that chain .get(...) onto the result will throw
            // rather than fail an assert.
            return null;
        }
    }
}
