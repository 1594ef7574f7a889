/*
 * Exercises the keypad that a tap on a table opens from the board, against a shop server rule
 * whose store the tests read and change directly. The same confirm key opens a free table, cancels
 * an opened one, or cancels a guest's self-order, depending on the table's state. Each test first
 * lets the board show the state it needs. It then acts on the keypad and waits for the server's
 * answer, shown as a toast, the next started activity, or the store's order. Changes made at
 * another terminal are simulated by editing the store under the server's lock after the keypad has
 * opened, so the server must refuse what the client still thinks is allowed. Going by the
 * assertions, putOrder takes the table id, the status and the guest count: status 1 shows as 自助点单,
 * 2 as 就餐中, 3 as 未结账, 4 as 待清台, and 5 is what a cancellation leaves.
 */
package net.meldarix.app.shop.tabletask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.KeyBoardActivity;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.booktask.view.ReserveListActivity;
import net.meldarix.app.shop.entity.Reserve;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.ordertask.view.OrderActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * From the board's keypad (KeyBoardActivity): J20 open a table (also with a reservation), J21 change the
 * guest count, J22 cancel an opened table and cancel a guest's self-order.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenTableTest {

    /**
     * A new rule is built for each test, because JUnit creates a new instance for each test
     * method; it supplies the server that the board and keypad talk to.
     */
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void openingAFreeTableGoesOnToOrderingForIt() {
        TableActivity board = Tables.board("大厅—A1", "包间—兰花厅");
        KeyBoardActivity keys = tap(board, "大厅—A1");
        // The keypad's title joins the area and the table with an underscore where the board's
        // cell name uses a dash.
        assertEquals("大厅_A1", ((TextView) keys.findViewById(R.id.tv_title_name)).getText().toString());
        keys.findViewById(R.id.num_3).performClick();
        keys.findViewById(R.id.key_cofrim).performClick(); // 点菜

        // Opening goes through the server off the main thread, so the test waits for the started
        // activity before taking it.
        Waits.until("the order screen", () -> shadowOf(keys).peekNextStartedActivity() != null);
        Intent next = shadowOf(keys).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        // A1 is table id 11, as the Table extra checked below confirms; the live order holds the
        // three guests typed in.
        JsonObject order = Tables.liveOrder(shop.server(), 11);
        assertEquals(3, order.get("person").getAsInt());
        assertEquals(2, order.get("status").getAsInt());
        Table table = (Table) next.getSerializableExtra("table");
        assertEquals(11, table.getId());
        // The order screen gets the table together with the new order's oid, so it can add dishes
        // to that order.
        assertEquals(order.get("oid").getAsString(), table.getOid());
        assertTrue(keys.isFinishing());
        Tables.waitStatus(board, "大厅—A1", "就餐中");
    }

    @Test
    public void guestCountIsCheckedBeforeAndByTheServer() {
        TableActivity board = Tables.board("大厅—A1", "包间—兰花厅");
        KeyBoardActivity keys = tap(board, "大厅—A1");
        // Each local check below must be settled on the keypad without a request; the count taken
        // here is compared after them.
        int before = shop.server().requestCount();
        keys.findViewById(R.id.key_cenal).performClick(); // 开台 with nothing typed
        assertEquals("请输入就餐人数", ShadowToast.getTextOfLatestToast());
        keys.findViewById(R.id.num_clean).performClick();
        keys.findViewById(R.id.key_cenal).performClick(); // 开台 with 0 guests
        assertEquals("请输入开台人数", ShadowToast.getTextOfLatestToast());
        // Typing 9 is clamped to the table's 4 seats, and the field shows 4 along with the toast.
        keys.findViewById(R.id.num_9).performClick(); // A1 seats at most 4
        assertEquals("4", ((TextView) keys.findViewById(R.id.key_table_seat)).getText().toString());
        assertEquals("就餐人数不能超过4人", ShadowToast.getTextOfLatestToast());
        assertEquals(before, shop.server().requestCount());
        assertNull(Tables.liveOrder(shop.server(), 11));

        // meanwhile another terminal opened A1: the server refuses, the keypad stays
        Tables.putOrder(shop.server(), 11, 2, 2);
        keys.findViewById(R.id.key_cenal).performClick();
        Waits.until("the refusal", () -> "该桌台已开台".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(keys.isFinishing());
        // The other terminal's count of 2 stands, and the refusal did not overwrite it with the
        // keypad's 4.
        assertEquals(2, Tables.liveOrder(shop.server(), 11).get("person").getAsInt());
    }

    @Test
    public void openingWithAReservationTakesItToOrdering() {
        TableActivity board = Tables.board("大厅—A1", "包间—兰花厅");
        // a reservation made for 牡丹厅 at the booking screen
        JsonObject reserve = new JsonObject();
        reserve.addProperty("roid", "R7001");
        reserve.addProperty("shopId", 101);
        reserve.addProperty("tableId", 21);
        reserve.addProperty("name", "王先生");
        reserve.addProperty("phone", "13900000002");
        reserve.addProperty("person", 8);
        // The reservation time is in epoch seconds, one hour from now.
        reserve.addProperty("reserveTime", System.currentTimeMillis() / 1000 + 3600);
        reserve.addProperty("status", 1);
        reserve.addProperty("from", 3);
        reserve.addProperty("price", "100");
        // The reservations array is replaced and the versions bumped under the same lock, so the
        // server handles the change as one step; the table version push makes the board refresh
        // and show the reserved mark on table 21.
        synchronized (shop.server()) {
            shop.server().store().add("reservations", new com.google.gson.JsonArray());
            shop.server().store().getAsJsonArray("reservations").add(reserve);
            shop.server().sync().bump(101, "reservationVer");
            shop.server().sync().pushTableVer(101);
        }
        Waits.until("the reserved mark", () -> Tables.cell(board, "包间—牡丹厅").findViewById(R.id.iv_yuliu).getVisibility() == View.VISIBLE);

        KeyBoardActivity keys = tap(board, "包间—牡丹厅");
        // This opens the reservation list for the table; the intent is taken and the list activity
        // is built from it by hand.
        keys.findViewById(R.id.ll_image_2).performClick();
        Intent pick = shadowOf(keys).getNextStartedActivity();
        ReserveListActivity list = Robolectric.buildActivity(ReserveListActivity.class, pick).setup().get();
        RecyclerView rows = list.findViewById(R.id.reserve_list_rv);
        // The RecyclerView only creates its row views once measured and laid out, so without these
        // two calls getChildAt(0) would be null.
        rows.measure(0, 0);
        rows.layout(0, 0, 800, 1200);
        rows.getChildAt(0).findViewById(R.id.ll_reserve).performClick();
        list.findViewById(R.id.tv_right).performClick(); // 确定
        assertTrue(list.isFinishing());
        // The list's result is fed back to the keypad as if it had returned, which fills in the
        // reservation's 8 guests.
        shadowOf(keys).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("8", ((TextView) keys.findViewById(R.id.key_table_seat)).getText().toString());

        keys.findViewById(R.id.key_cofrim).performClick();
        Intent next = shadowOf(keys).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        // The order screen receives both the chosen reservation and table 21.
        assertEquals("R7001", ((Reserve) next.getSerializableExtra("reserve")).getRoid());
        assertEquals(21, ((Table) next.getSerializableExtra("table")).getId());
    }

    @Test
    public void guestCountOfAnOpenedTableIsSavedFromTheKeypad() {
        TableActivity board = Tables.board("大厅—A1", "包间—兰花厅");
        // A2, table 12, gets an opened order (status 2) with 3 guests, which the keypad shows when
        // it opens.
        JsonObject order = Tables.putOrder(shop.server(), 12, 2, 3);
        Tables.waitStatus(board, "大厅—A2", "就餐中");
        KeyBoardActivity keys = tap(board, "大厅—A2");
        assertEquals("3", ((TextView) keys.findViewById(R.id.key_table_seat)).getText().toString());
        // Backspace removes the 3 and 2 is typed, so the field holds 2 before 保存.
        keys.findViewById(R.id.num_back).performClick();
        keys.findViewById(R.id.num_2).performClick();
        keys.findViewById(R.id.tv_right).performClick(); // 保存
        Waits.until("the new count", () -> Tables.order(shop.server(), order.get("oid").getAsString()).get("person").getAsInt() == 2);
        // Saving the count leaves the keypad open, unlike opening or cancelling a table.
        assertFalse(keys.isFinishing());
        Waits.until("the board", () -> ((TextView) Tables.cell(board, "大厅—A2").findViewById(R.id.textseat)).getText().toString().endsWith("/2人"));

        // the table was cancelled at another terminal: the server refuses the change
        synchronized (shop.server()) {
            // Setting status 5 marks the order as ended at another terminal, so the next save has
            // no live order to change.
            Tables.order(shop.server(), order.get("oid").getAsString()).addProperty("status", 5);
        }
        keys.findViewById(R.id.num_back).performClick();
        keys.findViewById(R.id.num_4).performClick();
        keys.findViewById(R.id.tv_right).performClick();
        Waits.until("the refusal", () -> "桌台未开台或订单已结束".equals(ShadowToast.getTextOfLatestToast()));
        // The refused change leaves the stored count at the 2 saved before.
        assertEquals(2, Tables.order(shop.server(), order.get("oid").getAsString()).get("person").getAsInt());
    }

    @Test
    public void cancellingAnOpenedTableAndAGuestsSelfOrder() {
        TableActivity board = Tables.board("大厅—A1", "包间—兰花厅");
        JsonObject opened = Tables.putOrder(shop.server(), 12, 2, 3);
        // Every putOrder is followed by a wait for the board, as each change has to be shown
        // before the next one is made.
        Tables.waitStatus(board, "大厅—A2", "就餐中"); // shown before the next change
        // A3, table 13, gets a self-order (status 1) with one line of gid 206, price 2 and
        // quantity 2.
        JsonObject self = Tables.putOrder(shop.server(), 13, 1, 2, new Object[]{206, "米饭", 2, 2});
        Tables.waitStatus(board, "大厅—A3", "自助点单");

        KeyBoardActivity keys = tap(board, "大厅—A2");
        // On an opened table the confirm key is 撤台; the keypad closes once the server sets the
        // order's status to 5.
        keys.findViewById(R.id.key_cenal).performClick(); // 撤台
        Waits.until("the keypad closing", keys::isFinishing);
        assertEquals("撤台成功", ShadowToast.getTextOfLatestToast());
        assertEquals(5, Tables.order(shop.server(), opened.get("oid").getAsString()).get("status").getAsInt());
        Tables.waitStatus(board, "大厅—A2", "空");

        KeyBoardActivity guest = tap(board, "大厅—A3");
        // On a self-ordered table the same key cancels the guest's order, with the same status 5
        // and free board cell as a result.
        guest.findViewById(R.id.key_cenal).performClick(); // 取消
        Waits.until("the keypad closing", guest::isFinishing);
        assertEquals(5, Tables.order(shop.server(), self.get("oid").getAsString()).get("status").getAsInt());
        Tables.waitStatus(board, "大厅—A3", "空");

        // 撤台 of a table ordered for meanwhile at another terminal: the server refuses, the keypad stays
        JsonObject ordered = Tables.putOrder(shop.server(), 11, 2, 2);
        Tables.waitStatus(board, "大厅—A1", "就餐中");
        KeyBoardActivity late = tap(board, "大厅—A1");
        synchronized (shop.server()) {
            // Status 3 means dishes were ordered at another terminal after the keypad opened, so
            // 撤台 must now be refused.
            Tables.order(shop.server(), ordered.get("oid").getAsString()).addProperty("status", 3);
        }
        // Waiting for a new toast of any text, rather than for the refusal's text, lets a wrong
        // answer fail the assertion below at once instead of timing out.
        int toasts = ShadowToast.shownToastCount(); // the last one is the 撤台成功 above
        late.findViewById(R.id.key_cenal).performClick();
        Waits.until("the answer", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("桌台已点菜，不能退台", ShadowToast.getTextOfLatestToast());
        assertFalse(late.isFinishing());
        assertEquals(3, Tables.order(shop.server(), ordered.get("oid").getAsString()).get("status").getAsInt());
    }

    @Test
    public void selfOrderAlreadyTakenOverIsNotCancelled() {
        TableActivity board = Tables.board("大厅—A1", "包间—兰花厅");
        JsonObject self = Tables.putOrder(shop.server(), 13, 1, 2, new Object[]{206, "米饭", 2, 2});
        Tables.waitStatus(board, "大厅—A3", "自助点单");
        KeyBoardActivity guest = tap(board, "大厅—A3");
        // the waiter confirmed the guest's order at another terminal: it is an ordered table now
        synchronized (shop.server()) {
            Tables.order(shop.server(), self.get("oid").getAsString()).addProperty("status", 3);
        }
        // The refusal here shows no toast to wait on, so the test waits for the request to be sent
        // and counted by the server.
        int before = shop.server().requestCount();
        guest.findViewById(R.id.key_cenal).performClick();
        Waits.until("the answer", () -> shop.server().requestCount() > before);
        // Running the main looper lets any handling of the answer posted there run before the
        // keypad is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(guest.isFinishing());
        assertEquals(3, Tables.order(shop.server(), self.get("oid").getAsString()).get("status").getAsInt());
    }

    /** Taps a table on the board: the keypad it opens. */
    static KeyBoardActivity tap(TableActivity board, String name) {
        // Cells are found by their board name, and a missing one fails with that name as the
        // message.
        View cell = Tables.cell(board, name);
        assertNotNull(name, cell);
        cell.performClick();
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(KeyBoardActivity.class.getName(), next.getComponent().getClassName());
        // The click only records the started intent, so the keypad activity is built and set up
        // from it by hand.
        return Robolectric.buildActivity(KeyBoardActivity.class, next).setup().get();
    }
}
