/*
 * Follows WeChat reservations through their own screen. It checks the pre-ordered dishes and
 * prices, a table assigned through the table picker, an edit of name and hour, the confirmation,
 * and a cancel that records the deposit's refund. It also checks going on to order for a confirmed
 * one. The third test changes the store behind an open screen to check the server's refusals.
 * Screens are built from the intents their clicks start, and the table picker's result is passed
 * back by hand with receiveResult.
 */
package net.meldarix.app.shop.reservetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.booktask.view.BookSelectTableActivity;
import net.meldarix.app.shop.booktask.view.BookingActivity;
import net.meldarix.app.shop.booktask.view.WeChatOrderActivity;
import net.meldarix.app.shop.entity.Reserve;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.service.AppStart;
import net.meldarix.app.shop.tabletask.Tables;
import net.meldarix.app.shop.widget.PickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** J53: a WeChat reservation: its pre-ordered dishes, a table, an edit, the confirmation, the guests' arrival, cancel with refund. */
@RunWith(RobolectricTestRunner.class)
public class WeChatReservationTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void aWeChatReservationIsSeatedEditedConfirmedAndCancelledWithItsRefund() {
        ActivityController<BookingActivity> grid = Bookings.open(Tables.board("大厅—A1"));
        // The card opened here is R1003, the one parsed in the grid test.
        WeChatOrderActivity wechat = open(grid, "王女士");
        assertEquals(true, AppStart.shows(wechat, "酸菜鱼") && AppStart.shows(wechat, "宫保鸡丁"));
        // 90 is the dishes' total and 100 the deposit, the same values R1003's parse gave.
        assertEquals("商品总价：90", text(wechat, R.id.wechat_bottom_price));
        assertEquals("预付费：100", text(wechat, R.id.wechat_bottom_advance));

        // no table yet: 确认预订 asks for one
        assertEquals("确认预订", text(wechat, R.id.button_ensure));
        // Without a table the confirm button only shows a toast and contacts nothing.
        wechat.findViewById(R.id.button_ensure).performClick();
        assertEquals("请选择桌台", ShadowToast.getTextOfLatestToast());
        seat(wechat, "大厅-A3");
        // This screen joins area and name with "_", while the others use "-".
        assertEquals("大厅_A3", text(wechat, R.id.wechat_order_table));
        // Picking the table already stores it on R1003, before any confirm.
        assertEquals(13, stored("R1003").get("tableId").getAsInt());

        // edit: the name and the hour
        wechat.findViewById(R.id.wechat_order_titleView).findViewById(R.id.ll_image_1).performClick();
        ((EditText) wechat.findViewById(R.id.wechat_order_name_et)).setText("王小姐");
        ((PickerView) wechat.findViewById(R.id.pv_hour)).setSelected(20);
        // In edit mode the same button saves the edit.
        wechat.findViewById(R.id.button_ensure).performClick();
        Waits.until("the edit", () -> "王小姐".equals(text(wechat, R.id.wechat_order_name)));
        JsonObject edited = stored("R1003");
        assertEquals("王小姐", edited.get("name").getAsString());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(edited.get("reserveTime").getAsLong() * 1000);
        // Hour wheel row 20 becomes 20:00 in the stored time.
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(2030, at.get(Calendar.YEAR));

        // With a table set and the edit saved, the same button now confirms and the screen
        // finishes.
        wechat.findViewById(R.id.button_ensure).performClick();
        Waits.until("the confirmation", wechat::isFinishing);
        assertEquals("预订已确认", ShadowToast.getTextOfLatestToast());
        assertEquals(2, stored("R1003").get("status").getAsInt());

        // confirmed: 取消预订 cancels and books the deposit's refund
        grid.pause().resume();
        // The card is looked up under its new name, and the names check runs first so that card()
        // does not throw while the list reloads.
        Waits.until("the confirmed card", () -> Bookings.names(grid.get()).contains("王小姐") && Bookings.card(grid.get(), "王小姐").getStatus() == 2);
        WeChatOrderActivity confirmed = open(grid, "王小姐");
        // Once confirmed, the main button reads guests arrived, and cancelling moves to the other
        // button.
        assertEquals("客人已到店", text(confirmed, R.id.button_ensure));
        confirmed.findViewById(R.id.button_cancel).performClick();
        Waits.until("the cancellation", confirmed::isFinishing);
        assertEquals("已取消，定金已退回", ShadowToast.getTextOfLatestToast());
        JsonObject cancelled = stored("R1003");
        assertEquals(4, cancelled.get("status").getAsInt());
        // The refund is the full deposit of 100, stored as a two-decimal string with a pending
        // status.
        assertEquals("100.00", cancelled.get("refundPrice").getAsString());
        assertEquals("pending", cancelled.get("refundStatus").getAsString());
    }

    @Test
    public void theGuestsOfAConfirmedReservationGoOnToOrderWithTheirDishes() {
        ActivityController<BookingActivity> grid = Bookings.open(Tables.board("大厅—A1"));
        // This reservation already has its table and is confirmed.
        WeChatOrderActivity wechat = open(grid, "赵先生");
        assertEquals("包间_兰花厅", text(wechat, R.id.wechat_order_table));
        // For a confirmed reservation the button starts the order screen.
        wechat.findViewById(R.id.button_ensure).performClick();
        Intent order = shadowOf(wechat).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        // The order screen gets table 22 and the reservation, whose goods list carries the
        // pre-ordered dishes with their counts.
        assertEquals(22, ((Table) order.getSerializableExtra("table")).getId());
        Reserve reserve = (Reserve) order.getSerializableExtra("reserve");
        assertEquals("米饭", reserve.getGoodList().get(0).getGoodsName());
        assertEquals(3.0, reserve.getGoodList().get(0).getOrderNum(), 0);
    }

    @Test
    public void aTableTakenMeanwhileAndACancelledReservationAreRefused() {
        ActivityController<BookingActivity> grid = Bookings.open(Tables.board("大厅—A1"));
        WeChatOrderActivity wechat = open(grid, "王女士");
        // The picker is opened by hand rather than through seat(), because this pick must fail and
        // seat waits for the picker to finish.
        wechat.findViewById(R.id.wechat_order_table).performClick();
        Intent pick = shadowOf(wechat).getNextStartedActivity();
        BookSelectTableActivity tables = Robolectric.buildActivity(BookSelectTableActivity.class, pick).setup().get();
        // another terminal books A1 ten minutes after 王女士
        Bookings.put(shop.server(), "R7002", 11, 1906743600L + 600);
        choose(tables, "大厅-A1");
        Waits.until("the refusal", () -> "该桌台在此时段已被预订".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(tables.isFinishing());
        // The refused pick stored no table on R1003.
        assertEquals(0, stored("R1003").get("tableId").getAsInt());

        // cancelled elsewhere: the refund is no longer possible, the screen says so and stays
        synchronized (shop.server()) {
            // 4 is the status a cancel stores.
            stored("R1003").addProperty("status", 4);
        }
        wechat.findViewById(R.id.button_cancel).performClick();
        Waits.until("the refusal", () -> "该预约已失效，无法取消预约！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(wechat.isFinishing());
        // A refused cancel records no refund at all.
        assertFalse(stored("R1003").has("refundPrice"));
    }

    /**
     * Taps the card and checks that the WeChat screen was started before building it.
     */
    private static WeChatOrderActivity open(ActivityController<BookingActivity> grid, String name) {
        Intent open = Bookings.tap(grid.get(), name);
        assertEquals(WeChatOrderActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(WeChatOrderActivity.class, open).setup().get();
    }

    /** 分配桌台: the table screen, a table chosen, 确定, and its answer back to the WeChat screen. */
    private static void seat(WeChatOrderActivity wechat, String table) {
        wechat.findViewById(R.id.wechat_order_table).performClick();
        Intent pick = shadowOf(wechat).getNextStartedActivity();
        BookSelectTableActivity tables = Robolectric.buildActivity(BookSelectTableActivity.class, pick).setup().get();
        choose(tables, table);
        Waits.until("the table", tables::isFinishing);
        // The picker's result code and intent go to the WeChat screen by hand, and it then shows
        // the table.
        shadowOf(wechat).receiveResult(pick, shadowOf(tables).getResultCode(), shadowOf(tables).getResultIntent());
    }

    private static void choose(BookSelectTableActivity tables, String name) {
        // Only rows that exist after layout are searched, so the table must be among the laid-out
        // rows.
        Tables.layout(tables.getWindow().getDecorView());
        RecyclerView rows = tables.findViewById(R.id.book_table_rv);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.book_table_name)).getText().toString())) {
                row.findViewById(R.id.creat_book_table_rl).performClick();
                // tv_right in the picker's title sends the chosen table.
                tables.findViewById(R.id.book_table_titleView).findViewById(R.id.tv_right).performClick();
                return;
            }
        }
        throw new AssertionError("no table " + name);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the stored entry itself, so later writes to it change the store.
     */
    private JsonObject stored(String roid) {
        return Bookings.reservation(shop.server(), roid);
    }
}
