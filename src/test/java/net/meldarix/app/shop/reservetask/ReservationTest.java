/*
 * Creates reservations from the grid's first card and edits one through its detail screen,
 * checking what lands in the stub server's store. The form's date and time are set by turning its
 * PickerView wheels, and its table is picked in an AlertDialog. newest() takes the last entry of
 * the stored reservations array, where a created one ends up. The second test covers the form's
 * checks. An empty name or a blank phone sends no request, and the day wheel stays within the
 * month. A table that another terminal booked 20 minutes earlier is refused, while the same table
 * an hour after that booking is accepted.
 */
package net.meldarix.app.shop.reservetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.booktask.view.BookingActivity;
import net.meldarix.app.shop.booktask.view.DetailReservationActivity;
import net.meldarix.app.shop.booktask.view.ReservationActivity;
import net.meldarix.app.shop.tabletask.Tables;
import net.meldarix.app.shop.widget.PickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** J51: a new reservation from the booking grid's first card, and its edit from its detail. */
@RunWith(RobolectricTestRunner.class)
public class ReservationTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void aNewReservationIsListedAndAnEditIsKept() {
        ActivityController<BookingActivity> grid = Bookings.open(Tables.board("大厅—A1"));
        ReservationActivity form = newForm(grid.get());
        fill(form, "孙先生", "13900007777", "5");
        ((PickerView) form.findViewById(R.id.pv_year)).setSelected(1); // next year
        ((PickerView) form.findViewById(R.id.pv_hour)).setSelected(19);
        ((PickerView) form.findViewById(R.id.pv_min)).setSelected(30);
        // The dialog lists tables as area-name. This one is stored as tableId 13, as checked
        // below.
        pickTable(form, "大厅-A3");
        assertEquals("大厅-A3", ((TextView) form.findViewById(R.id.tv_reserve_table)).getText().toString());
        form.findViewById(R.id.bt_reserve_save).performClick();
        Waits.until("the new reservation", form::isFinishing);
        // The form finishes and toasts only once the server has accepted the reservation.
        assertEquals(form.getString(R.string.reservation_create_ok), ShadowToast.getTextOfLatestToast());

        // The last stored entry, the reservation just created.
        JsonObject made = newest();
        assertEquals("孙先生", made.get("name").getAsString());
        assertEquals(13, made.get("tableId").getAsInt());
        // The same from value that Bookings.put writes for a phone reservation.
        assertEquals(1, made.get("from").getAsInt());
        Calendar at = Calendar.getInstance();
        // reserveTime is stored in seconds, so it is multiplied by 1000 for Calendar.
        at.setTimeInMillis(made.get("reserveTime").getAsLong() * 1000);
        // Year wheel row 1 and hour wheel row 19 give next year at 19:00, which is what is
        // expected here.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + 1, at.get(Calendar.YEAR));
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        // back on the grid, the list is fetched again
        grid.pause().resume();
        // The new reservation shows up as the grid's last card.
        Waits.until("the new card", () -> Bookings.names(grid.get()).endsWith("孙先生"));

        // the new reservation: its detail's edit goes back to the form, filled
        long time = made.get("reserveTime").getAsLong();
        Intent open = Bookings.tap(grid.get(), "孙先生");
        DetailReservationActivity detail = Robolectric.buildActivity(DetailReservationActivity.class, open).setup().get();
        // ll_image_2 in the detail's title starts the edit form, filled with this reservation's
        // data.
        detail.findViewById(R.id.title).findViewById(R.id.ll_image_2).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        ReservationActivity editing = Robolectric.buildActivity(ReservationActivity.class, edit).setup().get();
        assertEquals("13900007777", ((EditText) editing.findViewById(R.id.et_reserve_phone)).getText().toString());
        assertEquals("大厅-A3", ((TextView) editing.findViewById(R.id.tv_reserve_table)).getText().toString());
        ((EditText) editing.findViewById(R.id.et_reserve_person)).setText("6");
        ((EditText) editing.findViewById(R.id.et_reserve_remark)).setText("带婴儿车");
        pickTable(editing, "包间-兰花厅");
        editing.findViewById(R.id.bt_reserve_save).performClick();
        Waits.until("the edit", editing::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editing).getResultCode());
        // The two screens were built separately, so the form's result is handed to the detail by
        // hand, and the detail then shows the edited fields.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(editing).getResultIntent());
        Waits.until("the detail", () -> "6人".equals(((TextView) detail.findViewById(R.id.tv_reserve_num)).getText().toString()));
        assertEquals("带婴儿车", ((TextView) detail.findViewById(R.id.tv_reserve_beizhu)).getText().toString());

        // These read the object fetched before the edit, so they hold only because the server
        // updates the stored entry in place.
        assertEquals(6, made.get("person").getAsInt());
        assertEquals("带婴儿车", made.get("remark").getAsString());
        // 包间-兰花厅 is stored as tableId 22.
        assertEquals(22, made.get("tableId").getAsInt());
        assertEquals(time, made.get("reserveTime").getAsLong());
        // R1001 still has 4 guests, so the edit touched only the new entry.
        assertEquals(4, Bookings.reservation(shop.server(), "R1001").get("person").getAsInt()); // 张先生's seeded one stays
    }

    @Test
    public void aFormWithoutNameOrPhoneIsNotSentAndABookedTableIsRefused() {
        ActivityController<BookingActivity> grid = Bookings.open(Tables.board("大厅—A1"));
        ReservationActivity form = newForm(grid.get());
        // The request count taken before both saves. It is unchanged after them, so neither save
        // reached the server.
        int before = shop.server().requestCount();
        fill(form, "", "13900007777", "2");
        form.findViewById(R.id.bt_reserve_save).performClick();
        assertEquals(form.getString(R.string.reservation_name_empty), ShadowToast.getTextOfLatestToast());
        // A phone of a single space is treated as empty.
        fill(form, "孙先生", " ", "2");
        form.findViewById(R.id.bt_reserve_save).performClick();
        assertEquals(form.getString(R.string.reservation_phone_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(before, shop.server().requestCount());
        assertFalse(form.isFinishing());

        // January has 31 days: turning the day wheel one row past 31 stays on 31 January
        at(form, 1, 31, 12, 0);
        ((PickerView) form.findViewById(R.id.pv_day)).setSelected(31);
        // Day rows start at 0, so row 31 is one past 31 January. The date shown stays on the 31st.
        String date = ((TextView) form.findViewById(R.id.tv_select_date)).getText().toString();
        assertTrue("one row past 31 January shows " + date, date.contains("年01月31日"));

        // meanwhile another terminal books 牡丹厅 for 12:00 on 2 June next year: 12:20 that day is refused
        Calendar noon = Calendar.getInstance();
        // Next year's 2 June at 12:00 local time; Calendar months start at 0, hence JUNE rather
        // than 6.
        noon.set(noon.get(Calendar.YEAR) + 1, Calendar.JUNE, 2, 12, 0, 0);
        // Stored in seconds for table 21, the 牡丹厅 picked below.
        Bookings.put(shop.server(), "R7001", 21, noon.getTimeInMillis() / 1000);
        fill(form, "孙先生", "13900007777", "2");
        at(form, 6, 2, 12, 20);
        pickTable(form, "包间-牡丹厅");
        form.findViewById(R.id.bt_reserve_save).performClick();
        // 12:20 is 20 minutes after the other booking at 12:00, so the save is refused.
        Waits.until("the refusal", () -> "该桌台在此时段已被预订".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(form.isFinishing());
        // The six reservations there before plus R7001; the refused save added none.
        assertEquals(7, shop.server().store().getAsJsonArray("reservations").size());
        // an hour later the table is free
        at(form, 6, 2, 13, 20);
        form.findViewById(R.id.bt_reserve_save).performClick();
        Waits.until("the new reservation", form::isFinishing);
        assertEquals(21, newest().get("tableId").getAsInt());
        // The accepted reservation brings the count to eight.
        assertEquals(8, shop.server().store().getAsJsonArray("reservations").size());
    }

    /** The grid's first card opens an empty form. */
    private static ReservationActivity newForm(BookingActivity grid) {
        ((android.widget.GridView) grid.findViewById(R.id.booking_gridview)).performItemClick(null, 0, 0);
        // Cell 0 is the new-reservation card, and its click starts the form the test then builds.
        return Robolectric.buildActivity(ReservationActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
    }

    /**
     * Sets the three text fields; the guest count is passed as text, as the EditText takes it.
     */
    private static void fill(ReservationActivity form, String name, String phone, String person) {
        ((EditText) form.findViewById(R.id.et_reserve_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_reserve_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.et_reserve_person)).setText(person);
    }

    /** Turns the form's wheels to a day and time (month 1-12) of next year. */
    private static void at(ReservationActivity form, int month, int day, int hour, int min) {
        ((PickerView) form.findViewById(R.id.pv_year)).setSelected(1);
        ((PickerView) form.findViewById(R.id.pv_month)).setSelected(month - 1);
        ((PickerView) form.findViewById(R.id.pv_day)).setSelected(day - 1);
        ((PickerView) form.findViewById(R.id.pv_hour)).setSelected(hour);
        ((PickerView) form.findViewById(R.id.pv_min)).setSelected(min);
    }

    /** The table row's dialog, and the entry with this name. */
    private static void pickTable(ReservationActivity form, String name) {
        // Clicking the table row opens a list dialog, taken as the latest dialog shown.
        form.findViewById(R.id.tv_reserve_table).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            // Entries are matched by their string form, area-name.
            if (name.equals(String.valueOf(dialog.getListView().getAdapter().getItem(i)))) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        // Reached when no entry in the dialog has that name.
        throw new AssertionError("no table " + name);
    }

    /**
     * Under the server's lock, returns the last stored reservation; the array is assumed not
     * empty.
     */
    private JsonObject newest() {
        synchronized (shop.server()) {
            com.google.gson.JsonArray all = shop.server().store().getAsJsonArray("reservations");
            return all.get(all.size() - 1).getAsJsonObject();
        }
    }
}
