/*
 * Walks phone and walk-in reservations through their detail screen: confirm, mark arrived, cancel,
 * and the server's refusal when the stored status was already changed elsewhere. Each detail is
 * opened by tapping its card on the grid. After an action finishes the screen, the test pauses and
 * resumes the grid so it fetches the list again. The stored status is read back from the stub
 * server: confirm leaves 2, arrival 3 and cancel 4.
 */
package net.meldarix.app.shop.reservetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.booktask.view.BookingActivity;
import net.meldarix.app.shop.booktask.view.DetailReservationActivity;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J52: a phone or walk-in reservation's detail: confirm it, mark the guests arrived, cancel it. */
@RunWith(RobolectricTestRunner.class)
public class ReservationDetailTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void confirmArriveAndCancelFromTheDetail() {
        ActivityController<BookingActivity> grid = Bookings.open(Tables.board("大厅—A1"));

        // 张先生, by phone and new: 拒绝 / 确认
        DetailReservationActivity detail = detail(grid, "张先生");
        assertEquals("张先生", text(detail, R.id.tv_reserve_name));
        // The table shows as area and name joined with "-".
        assertEquals("大厅-A1", text(detail, R.id.tv_reserve_table));
        assertEquals("拒绝", text(detail, R.id.tv_reduce));
        // For a new reservation the right button confirms and the left one rejects.
        detail.findViewById(R.id.tv_ok).performClick();
        Waits.until("the confirmation", detail::isFinishing);
        assertEquals(2, status("R1001"));

        // back on the grid, now confirmed: 删除 / 到店
        grid.pause().resume();
        Waits.until("the confirmed card", () -> Bookings.card(grid.get(), "张先生").getStatus() == 2);
        detail = detail(grid, "张先生");
        assertEquals("到店", text(detail, R.id.tv_ok));
        detail.findViewById(R.id.tv_ok).performClick();
        Waits.until("the arrival", detail::isFinishing);
        assertEquals(3, status("R1001"));

        // 李女士, a confirmed walk-in: 删除 cancels it
        grid.pause().resume();
        // Once the guests have arrived, the reservation leaves the grid.
        Waits.until("the list without the arrived guest", () -> !Bookings.names(grid.get()).contains("张先生"));
        detail = detail(grid, "李女士");
        assertEquals("删除", text(detail, R.id.tv_reduce));
        detail.findViewById(R.id.tv_reduce).performClick();
        Waits.until("the cancellation", detail::isFinishing);
        assertEquals(4, status("R1002"));
        grid.pause().resume();
        // The arrived and the cancelled reservations are gone, leaving the other three in their
        // listed order.
        Waits.until("the list", () -> Bookings.names(grid.get()).equals("王女士,赵先生,周先生"));
    }

    @Test
    public void theServerRefusesWhatAnotherTerminalAlreadyDid() {
        ActivityController<BookingActivity> grid = Bookings.open(Tables.board("大厅—A1"));
        DetailReservationActivity detail = detail(grid, "张先生");
        // meanwhile R1001 is cancelled at another terminal
        synchronized (shop.server()) {
            Bookings.reservation(shop.server(), "R1001").addProperty("status", 4);
        }
        // The reservation is still new on screen, so the left button rejects it. The server
        // answers with the cancelled message, and the screen stays open.
        detail.findViewById(R.id.tv_reduce).performClick();
        Waits.until("the refusal", () -> "该预订已取消".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(detail.isFinishing());

        // 李女士 is confirmed but not arrived: confirming her again is refused
        DetailReservationActivity walkIn = detail(grid, "李女士");
        synchronized (shop.server()) {
            // 3 is the status an arrival stores, as the first test shows.
            Bookings.reservation(shop.server(), "R1002").addProperty("status", 3);
        }
        walkIn.findViewById(R.id.tv_ok).performClick();
        Waits.until("the refusal", () -> "该预订已到店".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(walkIn.isFinishing());
    }

    /**
     * Waits for the card first, since the grid may still be reloading, then checks that the tap
     * opened the detail screen before building it.
     */
    private static DetailReservationActivity detail(ActivityController<BookingActivity> grid, String name) {
        Waits.until(name + "'s card", () -> Bookings.names(grid.get()).contains(name));
        Intent open = Bookings.tap(grid.get(), name);
        assertEquals(DetailReservationActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(DetailReservationActivity.class, open).setup().get();
    }

    private static String text(DetailReservationActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * Reads the stored status under the server's lock; it fails if the roid is not stored.
     */
    private int status(String roid) {
        synchronized (shop.server()) {
            return Bookings.reservation(shop.server(), roid).get("status").getAsInt();
        }
    }
}
