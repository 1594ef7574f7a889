/*
 * Exercises the table board against the shop server rule. Orders are put into the store one at a
 * time, each followed by a wait until the board shows its status, because a push that arrives
 * while the board's request is out is dropped. It also covers the title's status filter, which
 * stays in force across refreshes, and the area tabs, checked by laying the board out short enough
 * that only one area fits and reading which one is on top. Clearing paid tables goes through the
 * board's dialogs, and the server's refusal is checked when the store has meanwhile changed. A
 * print failure pushed by the server shows a banner, and logout sends a request and leaves for the
 * login screen.
 */
package net.meldarix.app.shop.tabletask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.logintask.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J19 the table board: live status of each table, the title's status filter, the area tabs; J23 clearing paid tables from
 * its dialogs; the print-error banner and the drawer's logout.
 */
@RunWith(RobolectricTestRunner.class)
public class TableBoardTest {

    /**
     * A new rule is built for each test, because JUnit creates a new instance for each test
     * method.
     */
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void boardShowsLiveStatusAndFiltersByStatus() {
        TableActivity board = Tables.board("大厅—A1", "包间—兰花厅");
        // Waiting for A2 to show as free makes sure the board's first load is done before any
        // push.
        Tables.waitStatus(board, "大厅—A2", "空");

        // A2 opened by a waiter, A3 a guest's self-order, 牡丹厅 ordered, 兰花厅 paid
        // (each shown before the next: a push while the board's request is out is dropped)
        Tables.putOrder(shop.server(), 12, 2, 3);
        Tables.waitStatus(board, "大厅—A2", "就餐中");
        Tables.putOrder(shop.server(), 13, 1, 2, new Object[]{206, "米饭", 2, 2});
        Tables.waitStatus(board, "大厅—A3", "自助点单");
        Tables.putOrder(shop.server(), 21, 3, 8, new Object[]{204, "酸菜鱼", 58, 1});
        Tables.waitStatus(board, "包间—牡丹厅", "未结账");
        Tables.putOrder(shop.server(), 22, 4, 6, new Object[]{203, "宫保鸡丁", 32, 1});
        Tables.waitStatus(board, "包间—兰花厅", "待清台");
        Tables.waitStatus(board, "大厅—A1", "空");
        // The cell reads seats/guests: 牡丹厅 has 10 seats and its order 8 guests.
        assertEquals("10座/8人", ((TextView) Tables.cell(board, "包间—牡丹厅").findViewById(R.id.textseat)).getText().toString());
        // the badge counts the guests' self-orders
        assertEquals("1", ((TextView) board.findViewById(R.id.spinner_badge)).getText().toString());

        // The chosen filter's name replaces the title, and cells of other statuses are not shown
        // at all, so cell returns null for them.
        Tables.filter(board, "空台");
        assertNotNull(Tables.cell(board, "大厅—A1"));
        assertNull(Tables.cell(board, "大厅—A2"));
        assertNull(Tables.cell(board, "包间—兰花厅"));
        assertEquals("空台", ((TextView) board.findViewById(R.id.tv_title_name)).getText().toString());

        Tables.filter(board, "未结账");
        assertNotNull(Tables.cell(board, "包间—牡丹厅"));
        assertNull(Tables.cell(board, "大厅—A1"));
        Tables.filter(board, "自助点单");
        assertNotNull(Tables.cell(board, "大厅—A3"));
        assertNull(Tables.cell(board, "包间—牡丹厅"));

        // the filter stays as the board refreshes: A1 opened elsewhere does not show among the free tables
        Tables.filter(board, "空台");
        // The push refreshes the board under the 空台 filter, and A1, now opened, has to drop out of
        // the list.
        Tables.putOrder(shop.server(), 11, 2, 2);
        Waits.until("A1 gone from the free tables", () -> Tables.cell(board, "大厅—A1") == null);
        Tables.filter(board, "全部");
        Tables.waitStatus(board, "大厅—A1", "就餐中");
    }

    @Test
    public void areaTabsBringTheirAreaToTheTop() {
        TableActivity board = Tables.board("大厅—A1", "包间—兰花厅");
        areaTab(board, "包间").performClick();
        Waits.until("包间 on top", () -> "包间".equals(topArea(board)));
        // The selected tab's text takes the blue colour, and the other tab returns to grey once 大厅
        // is selected.
        assertEquals(board.getResources().getColor(R.color.color_00A0E9), ((TextView) areaTab(board, "包间").findViewById(R.id.grid_type)).getCurrentTextColor());
        areaTab(board, "大厅").performClick();
        Waits.until("大厅 on top", () -> "大厅".equals(topArea(board)));
        assertEquals(board.getResources().getColor(R.color.color_898989), ((TextView) areaTab(board, "包间").findViewById(R.id.grid_type)).getCurrentTextColor());
    }

    /** The tab of an area in the board's area row, scrolled to (each tab is as wide as the row). */
    private static View areaTab(TableActivity board, String area) {
        RecyclerView tabs = board.findViewById(R.id.table_area_rv);
        // Only one tab fits at a time, so each position is scrolled to and laid out before its
        // view can be found.
        for (int i = 0; i < tabs.getAdapter().getItemCount(); i++) {
            tabs.scrollToPosition(i);
            // Called for its layout pass only, which creates the view at the scrolled position.
            topArea(board);
            View tab = tabs.getLayoutManager().findViewByPosition(i);
            if (area.equals(((TextView) tab.findViewById(R.id.grid_type)).getText().toString())) {
                // The inner dish_type_lv view is returned, as that is the view the test clicks to
                // select the tab.
                return tab.findViewById(R.id.dish_type_lv);
            }
        }
        throw new AssertionError("no tab " + area);
    }

    /** The area at the top of the board's tables, the board laid out short (one area at a time fits). */
    private static String topArea(TableActivity board) {
        View root = board.getWindow().getDecorView();
        // A 400-pixel-high board fits one area, so the first visible item of the table list is the
        // area on top.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 400);
        RecyclerView tables = board.findViewById(R.id.table_recycle);
        View top = tables.getLayoutManager().findViewByPosition(((LinearLayoutManager) tables.getLayoutManager()).findFirstVisibleItemPosition());
        // Null is returned when no item is laid out at the first visible position.
        return top == null ? null : ((TextView) top.findViewById(R.id.allarea_areaname)).getText().toString();
    }

    @Test
    public void paidTablesAreClearedOneOrAllFromTheBoardsDialogs() {
        TableActivity board = Tables.board("大厅—A1", "包间—兰花厅");
        // 兰花厅 (table 22) and then 牡丹厅 (table 21) get paid orders (status 4), and A2 gets an
        // ordered one (status 3).
        JsonObject paid = Tables.putOrder(shop.server(), 22, 4, 6, new Object[]{203, "宫保鸡丁", 32, 1});
        Tables.waitStatus(board, "包间—兰花厅", "待清台"); // each shown before the next change
        JsonObject paid2 = Tables.putOrder(shop.server(), 21, 4, 8, new Object[]{204, "酸菜鱼", 58, 1});
        Tables.waitStatus(board, "包间—牡丹厅", "待清台");
        JsonObject eating = Tables.putOrder(shop.server(), 12, 3, 2, new Object[]{206, "米饭", 2, 2});
        Tables.waitStatus(board, "大厅—A2", "未结账");

        // A paid table's cell opens a clear dialog for that table instead of a screen.
        Tables.cell(board, "包间—兰花厅").performClick();
        AlertDialog one = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定清理该桌台吗？", ((TextView) one.findViewById(R.id.cleantable_text)).getText().toString());
        one.findViewById(R.id.cleantable_confrim).performClick();
        Waits.until("the dialog closing", () -> !one.isShowing());
        assertEquals("清台成功", ShadowToast.getTextOfLatestToast());
        assertEquals(5, Tables.order(shop.server(), paid.get("oid").getAsString()).get("status").getAsInt());
        Tables.waitStatus(board, "包间—兰花厅", "空");
        Tables.waitStatus(board, "包间—牡丹厅", "待清台");

        // 清台 in the title clears every paid table; a table still eating stays
        board.findViewById(R.id.tv_right).performClick();
        AlertDialog all = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定清理全部桌台吗？", ((TextView) all.findViewById(R.id.cleantable_text)).getText().toString());
        all.findViewById(R.id.cleantable_confrim).performClick();
        Waits.until("the dialog closing", () -> !all.isShowing());
        Tables.waitStatus(board, "包间—牡丹厅", "空");
        assertEquals(5, Tables.order(shop.server(), paid2.get("oid").getAsString()).get("status").getAsInt());
        // A2's order is still 3, so clearing all skipped the table that was not paid.
        assertEquals(3, Tables.order(shop.server(), eating.get("oid").getAsString()).get("status").getAsInt());
        Tables.waitStatus(board, "大厅—A2", "未结账");
    }

    @Test
    public void clearingATableThatIsNotPaidIsRefused() {
        TableActivity board = Tables.board("大厅—A1", "包间—兰花厅");
        JsonObject paid = Tables.putOrder(shop.server(), 22, 4, 6, new Object[]{203, "宫保鸡丁", 32, 1});
        Tables.waitStatus(board, "包间—兰花厅", "待清台");
        Tables.cell(board, "包间—兰花厅").performClick();
        AlertDialog one = ShadowAlertDialog.getLatestAlertDialog();
        // the checkout was reversed at another terminal (反结账): the order is open again
        synchronized (shop.server()) {
            // The order goes back to status 3 (ordered) after the dialog is shown, so the confirm
            // reaches the server with a table that is no longer paid.
            paid.addProperty("status", 3);
        }
        one.findViewById(R.id.cleantable_confrim).performClick();
        // Either toast ends the wait, so a wrong success fails the assertion that follows instead
        // of timing out.
        Waits.until("the refusal", () -> "桌台尚未结账，不能清台".equals(ShadowToast.getTextOfLatestToast())
                || "清台成功".equals(ShadowToast.getTextOfLatestToast()));
        // the refusal is what shows last, and the dialog stays open
        assertEquals("桌台尚未结账，不能清台", ShadowToast.getTextOfLatestToast());
        assertTrue(one.isShowing());
        assertEquals(3, paid.get("status").getAsInt());
        // The refused clear leaves table 22 with a live order.
        assertNotNull(Tables.liveOrder(shop.server(), 22));
    }

    @Test
    public void printErrorsShowTheBannerAndLogoutLeavesForLogin() {
        TableActivity board = Tables.board("大厅—A1", "包间—兰花厅");
        assertEquals(View.GONE, board.findViewById(R.id.rl_printer_err).getVisibility());
        // The print failure is recorded for the shop; the table version push makes the board fetch
        // it and show the banner.
        shop.server().sync().printFailed(101, "后厨打印机缺纸");
        shop.server().sync().pushTableVer(101);
        Waits.until("the banner", () -> board.findViewById(R.id.rl_printer_err).getVisibility() == View.VISIBLE);

        int before = shop.server().requestCount();
        // Logout sends one request to deregister the device, finishes the board and starts the
        // login screen.
        board.findViewById(R.id.nav_out).performClick();
        Waits.until("the device's deregistration", () -> shop.server().requestCount() > before);
        assertTrue(board.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
    }
}
