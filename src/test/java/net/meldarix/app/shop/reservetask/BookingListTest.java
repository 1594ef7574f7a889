/*
 * Checks the booking grid reached from the home's drawer. It checks which seeded reservations it
 * lists and in what order, the fields one card's Reserve carries after parsing, the status labels
 * drawn on the cards, the two status filters and the search box. Every list check reads the grid's
 * adapter through Bookings.names, which skips cell 0, so the expected cards are compared as one
 * comma-joined string.
 */
package net.meldarix.app.shop.reservetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.booktask.view.BookingActivity;
import net.meldarix.app.shop.entity.Reserve;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J50: the drawer's 预订 lists the shop's reservations still to come; the status filters and the search. */
@RunWith(RobolectricTestRunner.class)
public class BookingListTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void theGridListsFiltersAndSearchesTheShopsReservations() {
        // Bookings.open waits until the list has loaded, so the assertions below never see an
        // empty grid.
        BookingActivity booking = Bookings.open(Tables.board("大厅—A1")).get();
        // the cancelled R1006 (陈先生) is not listed
        assertEquals("张先生,李女士,王女士,赵先生,周先生", Bookings.names(booking));

        // the WeChat reservation as the list's parse gives it: deposit, no table yet, its dishes
        GridView grid = booking.findViewById(R.id.booking_gridview);
        // Adapter position 0 is the new-reservation cell, so position 3 holds the third listed
        // reservation, R1003.
        Reserve wechat = (Reserve) grid.getAdapter().getItem(3);
        assertEquals("R1003", wechat.getRoid());
        assertEquals(2, wechat.getFrom());
        assertEquals(5, wechat.getStatus());
        assertEquals(8, wechat.getPerson());
        assertEquals(1906743600L, wechat.getReserveTime());
        assertEquals(0, wechat.getTableId());
        assertEquals("100", wechat.getPrice());
        assertEquals("90", wechat.getOrderPrice());
        assertEquals("酸菜鱼", wechat.getReturnDishsData().get(0).getName());
        assertEquals("宫保鸡丁", wechat.getGoodList().get(1).getGoodsName());
        assertEquals(1.0, wechat.getGoodList().get(1).getOrderNum(), 0);

        // The grid has child views to read only after a layout pass. Child 1 is the first
        // reservation card and child 5 the last, the past one.
        Tables.layout(booking.getWindow().getDecorView());
        TextView firstCard = grid.getChildAt(1).findViewById(R.id.booking_satuts);
        assertEquals("NEW", firstCard.getText().toString());
        assertEquals("已过期", ((TextView) grid.getChildAt(5).findViewById(R.id.booking_satuts)).getText().toString());

        // 待处理: new ones still to come; 已超时: the past one, which can't be opened
        booking.findViewById(R.id.booking_unhandled).performClick();
        // The unhandled filter keeps two of the five cards, in their listed order.
        assertEquals("张先生,王女士", Bookings.names(booking));
        booking.findViewById(R.id.booking_timeout).performClick();
        assertEquals("周先生", Bookings.names(booking));
        // tap returns null because tapping a past reservation starts no screen and shows the
        // overdue toast instead.
        assertNull(Bookings.tap(booking, "周先生"));
        assertEquals(booking.getString(R.string.overdue_use), ShadowToast.getTextOfLatestToast());

        // the search finds by name or by phone
        booking.findViewById(R.id.booking_titleView).findViewById(R.id.ll_image_1).performClick();
        // Opening the search bar posts work to the main looper; idling runs it before text is
        // typed.
        shadowLooperIdle();
        EditText search = booking.findViewById(R.id.et_search);
        search.setText("王");
        assertEquals("王女士", Bookings.names(booking));
        // A phone number in the field narrows the list to the one guest whose phone matches.
        search.setText("1390000444");
        assertEquals("赵先生", Bookings.names(booking));
        booking.findViewById(R.id.tv_cancel).performClick();
        // After cancel, idling lets the grid go back to the full list of five.
        shadowLooperIdle();
        assertEquals("张先生,李女士,王女士,赵先生,周先生", Bookings.names(booking));
    }

    /**
     * Runs every task queued on the main looper.
     */
    private static void shadowLooperIdle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
