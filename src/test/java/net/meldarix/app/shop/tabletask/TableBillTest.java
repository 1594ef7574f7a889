/*
 * Exercises the table's bill, the cart opened from an ordered table on the board on its 已下单 tab,
 * against orders put straight into the shop server's store. putOrder hands back the store's own
 * order object, so the tests read the server's edits (returned counts, discounts, table moves,
 * status and guest count after a merge) from the same object. Row, page and text helpers lay the
 * activity out before looking up views, because list rows and fragment pages exist only after
 * layout. Printing is checked on two paths, chosen by the device serial and manufacturer: one
 * where the server records a print job, and one where the built-in printer's output is captured in
 * a static list.
 */
package net.meldarix.app.shop.tabletask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.ChangeOneActivity;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.fragment.ChangetableFragment;
import net.meldarix.app.shop.fragment.TogetherTableFragment;
import net.meldarix.app.shop.shopcar.ShoppingCarActivity;
import net.meldarix.app.shop.shopcar.fragment.OrderedFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import cn.weipass.pos.sdk.LatticePrinter;

/**
 * A table's bill (the cart's 已下单 tab): J24 work on single dishes and print the pre-bill, J25 move a dish to
 * another table, J26 change table and merge tables. The dishes are put on the table's order in the store as
 * the order placed from the cart leaves them (the cart is another job's).
 */
@RunWith(RobolectricTestRunner.class)
public class TableBillTest {

    /**
     * A new rule is built for each test, because JUnit creates a new instance for each test
     * method.
     */
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void billShowsTheDishesReturnsOneAndTheServerPrints() {
        ShadowBuild.setSerial("PT2026000102"); // the bar terminal: its printer prints no pre-bills, the server does
        TableActivity board = Tables.board("大厅—A1", "包间—兰花厅");
        // Table 21 (牡丹厅) gets an ordered order (status 3) with 8 guests; each line is gid, name,
        // unit price and quantity, so the total is 58 × 2 + 32 × 1 = 148.00.
        JsonObject order = Tables.putOrder(shop.server(), 21, 3, 8,
                new Object[]{204, "酸菜鱼", 58, 2}, new Object[]{203, "宫保鸡丁", 32, 1});
        ShoppingCarActivity bill = openBill(board, "包间—牡丹厅");
        Waits.until("the bill", () -> "￥148.00".equals(text(bill, R.id.tv_total)));

        View fish = row(bill, "酸菜鱼");
        // 退菜 opens a quantity panel in the row; the row is looked up again after each click, as
        // the list may have rebuilt its views.
        fish.findViewById(R.id.item_retreat).performClick(); // 退菜
        ((EditText) row(bill, "酸菜鱼").findViewById(R.id.text_more_num)).setText("1");
        row(bill, "酸菜鱼").findViewById(R.id.text_more_confirm).performClick();
        // Returning one fish leaves 58 × 1 + 32 = 90.00, and the line records returnNum 1 rather
        // than a smaller itemNum.
        Waits.until("the bill after the return", () -> "￥90.00".equals(text(bill, R.id.tv_total)));
        assertEquals(1, line(order, 204).get("returnNum").getAsInt());

        row(bill, "宫保鸡丁").findViewById(R.id.item_discount).performClick(); // 折扣: 80 percent
        ((EditText) row(bill, "宫保鸡丁").findViewById(R.id.edit_more_discount)).setText("80");
        row(bill, "宫保鸡丁").findViewById(R.id.text_more_confirm).performClick();
        // An 80 percent discount turns the chicken's 32 into 25.60, so the total becomes 58 +
        // 25.60 = 83.60.
        Waits.until("the bill after the discount", () -> "￥83.60".equals(text(bill, R.id.tv_total)));
        assertEquals(80, line(order, 203).get("discount").getAsInt());

        // 改量 with the field cleared is refused: the panel stays open, the quantity stands
        row(bill, "宫保鸡丁").findViewById(R.id.item_changeOrder).performClick();
        ((EditText) row(bill, "宫保鸡丁").findViewById(R.id.text_more_num)).setText("");
        row(bill, "宫保鸡丁").findViewById(R.id.text_more_confirm).performClick();
        // The empty quantity is refused on the spot: the edit panel stays visible and no request
        // changes itemNum.
        assertEquals(View.VISIBLE, row(bill, "宫保鸡丁").findViewById(R.id.linear_more).getVisibility());
        assertEquals(1, line(order, 203).get("itemNum").getAsInt());

        bill.findViewById(R.id.img_print).performClick();
        Waits.until("the print", () -> "打印成功".equals(ShadowToast.getTextOfLatestToast()));
        // On this terminal the pre-bill becomes the store's first print job, carrying the order's
        // oid and the discounted total of 83.60.
        JsonObject job = shop.server().store().getAsJsonArray("printJobs").get(0).getAsJsonObject();
        assertEquals(order.get("oid").getAsString(), job.get("oid").getAsString());
        assertEquals("83.60", job.get("price").getAsString());
    }

    @Test
    public void preBillPrintsOnTheBuiltInPrinterWithThePayQr() {
        ShadowBuild.setSerial("PT2026000101"); // the front-desk WangPOS terminal, printer 7 of the shop
        ShadowBuild.setManufacturer("WANGPOS");
        synchronized (shop.server()) { // the shop turned on the pay QR on its pre-bills
            // Every print setting of the store's first printer gets isQrcode 1.
            for (JsonElement set : shop.server().store().getAsJsonArray("printers").get(0).getAsJsonObject().getAsJsonArray("printSet")) {
                set.getAsJsonObject().addProperty("isQrcode", 1);
            }
        }
        // PRINTED is static and so outlives a test; it is cleared so that only this test's output
        // is checked.
        LatticePrinter.PRINTED.clear();
        TableActivity board = Tables.board("大厅—A1", "包间—兰花厅");
        Tables.putOrder(shop.server(), 21, 3, 8, new Object[]{204, "酸菜鱼", 58, 2});
        ShoppingCarActivity bill = openBill(board, "包间—牡丹厅");
        Waits.until("the bill", () -> "￥116.00".equals(text(bill, R.id.tv_total)));

        bill.findViewById(R.id.img_print).performClick();
        // The pre-bill's bitmap line is waited for, and a dish line must be among the captured
        // output.
        Waits.until("the pre-bill", () -> LatticePrinter.PRINTED.contains("[bitmap]"));
        assertTrue(LatticePrinter.PRINTED.stream().anyMatch(l -> l.contains("酸菜鱼")));
        // Printing on the built-in printer leaves the server without any print job.
        assertTrue(shop.server().store().get("printJobs") == null);
    }

    @Test
    public void oneDishMovesToAnotherTableThatHasOrdered() {
        TableActivity board = Tables.board("大厅—A1", "包间—兰花厅");
        // The fish line has quantity 3, so the bill reads 58 × 3 = 174.00.
        JsonObject from = Tables.putOrder(shop.server(), 21, 3, 8, new Object[]{204, "酸菜鱼", 58, 3});
        Tables.waitStatus(board, "包间—牡丹厅", "未结账"); // shown before the next change: a push while the board's request is out is dropped
        // A2, table 12, also has ordered dishes, which makes it the one table the move screen
        // offers.
        JsonObject to = Tables.putOrder(shop.server(), 12, 3, 2, new Object[]{206, "米饭", 2, 2});
        Tables.waitStatus(board, "大厅—A2", "未结账");
        ShoppingCarActivity bill = openBill(board, "包间—牡丹厅");
        Waits.until("the bill", () -> "￥174.00".equals(text(bill, R.id.tv_total)));

        row(bill, "酸菜鱼").findViewById(R.id.item_turn).performClick(); // 转台
        Intent next = shadowOf(bill).getNextStartedActivity();
        ChangeOneActivity move = Robolectric.buildActivity(ChangeOneActivity.class, next).setup().get();
        GridView tables = move.findViewById(R.id.grid_table);
        assertEquals(1, tables.getAdapter().getCount()); // only tables that have ordered
        move.findViewById(R.id.button_confirm).performClick();
        // Confirming with no table chosen is refused locally with a toast.
        assertEquals("请选择桌台", ShadowToast.getTextOfLatestToast());
        // Clicking the grid's only item selects A2 as the target.
        tables.performItemClick(null, 0, 0);
        // a cleared quantity is ignored: the screen stays and nothing moves
        ((EditText) move.findViewById(R.id.good_change_number_tv)).setText("");
        move.findViewById(R.id.button_confirm).performClick();
        assertFalse(move.isFinishing());
        ((EditText) move.findViewById(R.id.good_change_number_tv)).setText("2");
        move.findViewById(R.id.button_confirm).performClick();
        Waits.until("the move", move::isFinishing);
        assertEquals("转菜成功", ShadowToast.getTextOfLatestToast());
        // Moving 2 of 3 leaves 1 on the source line, and the target order gains a line with the
        // same gid 204 and quantity 2.
        assertEquals(1, line(from, 204).get("itemNum").getAsInt());
        assertEquals(2, line(to, 204).get("itemNum").getAsInt());
    }

    @Test
    public void orderChangesToAFreeTableAndMergesIntoAnOpenedOne() {
        TableActivity board = Tables.board("大厅—A1", "包间—兰花厅");
        JsonObject order = Tables.putOrder(shop.server(), 21, 3, 8, new Object[]{204, "酸菜鱼", 58, 1});
        ShoppingCarActivity bill = openBill(board, "包间—牡丹厅");
        Waits.until("the bill", () -> "￥58.00".equals(text(bill, R.id.tv_total)));
        // The change-table and merge pages are child fragments of the bill's OrderedFragment,
        // found through page.
        ChangetableFragment change = page(bill, ChangetableFragment.class);
        GridView free = change.getView().findViewById(R.id.together_gridview);
        // Four tables are free: A1, A2, A3 and 兰花厅, every table except 牡丹厅, which holds this
        // order.
        assertEquals(4, free.getAdapter().getCount()); // the free tables of every area
        free.performItemClick(null, 3, 3); // 兰花厅
        change.getView().findViewById(R.id.table_queding).performClick();
        Waits.until("the change", bill::isFinishing);
        assertEquals("转台成功", ShadowToast.getTextOfLatestToast());
        // The same order object now carries table id 22, as the server moved the order rather than
        // creating a new one.
        assertEquals(22, order.get("tableId").getAsInt());
        Tables.waitStatus(board, "包间—兰花厅", "未结账");
        Tables.waitStatus(board, "包间—牡丹厅", "空");

        // A2 gets an opened order with 2 guests and no lines, the only opened table the merge page
        // then lists.
        JsonObject a2 = Tables.putOrder(shop.server(), 12, 2, 2);
        Tables.waitStatus(board, "大厅—A2", "就餐中");
        ShoppingCarActivity bill2 = openBill(board, "包间—兰花厅");
        Waits.until("the bill", () -> "￥58.00".equals(text(bill2, R.id.tv_total)));
        TogetherTableFragment merge = page(bill2, TogetherTableFragment.class);
        GridView opened = merge.getView().findViewById(R.id.together_gridview);
        assertEquals(1, opened.getAdapter().getCount());
        opened.performItemClick(null, 0, 0);
        merge.getView().findViewById(R.id.table_queding).performClick();
        Waits.until("the merge", bill2::isFinishing);
        assertEquals("并台成功", ShadowToast.getTextOfLatestToast());
        // After the merge the source order is ended (5), and A2's order becomes ordered (3) with 2
        // + 8 = 10 guests and the fish line.
        assertEquals(5, order.get("status").getAsInt());
        assertEquals(3, a2.get("status").getAsInt());
        assertEquals(10, a2.get("person").getAsInt());
        assertEquals(1, a2.getAsJsonArray("lines").size());
        Tables.waitStatus(board, "大厅—A2", "未结账");
        assertEquals("4座/10人", ((TextView) Tables.cell(board, "大厅—A2").findViewById(R.id.textseat)).getText().toString()); // whole guests
        Tables.waitStatus(board, "包间—兰花厅", "空");
    }

    @Test
    public void changingToATableTakenMeanwhileIsRefused() {
        TableActivity board = Tables.board("大厅—A1", "包间—兰花厅");
        JsonObject order = Tables.putOrder(shop.server(), 21, 3, 8, new Object[]{204, "酸菜鱼", 58, 1});
        ShoppingCarActivity bill = openBill(board, "包间—牡丹厅");
        Waits.until("the bill", () -> "￥58.00".equals(text(bill, R.id.tv_total)));
        ChangetableFragment change = page(bill, ChangetableFragment.class);
        GridView free = change.getView().findViewById(R.id.together_gridview);
        // A1 is chosen while still free, and then opened in the store before confirming, so the
        // server finds the target taken.
        free.performItemClick(null, 0, 0); // A1, opened meanwhile at another terminal
        Tables.putOrder(shop.server(), 11, 2, 2);
        change.getView().findViewById(R.id.table_queding).performClick();
        Waits.until("the refusal", () -> "目标桌台不是空台".equals(ShadowToast.getTextOfLatestToast()));
        // The refused change leaves the order on table 21 and the bill open.
        assertEquals(21, order.get("tableId").getAsInt());
        assertTrue(!bill.isFinishing());
    }

    /** Taps an ordered table on the board: its cart opens on the 已下单 tab (the bill). */
    static ShoppingCarActivity openBill(TableActivity board, String name) {
        // A table's cell opens the cart only once the board shows it as 未结账, so the test waits for
        // that first.
        Tables.waitStatus(board, name, "未结账");
        Tables.cell(board, name).performClick();
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(ShoppingCarActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ShoppingCarActivity.class, next).setup().get();
    }

    private static <T extends Fragment> T page(ShoppingCarActivity bill, Class<T> type) {
        // The search goes only through the children of OrderedFragment, and the first child of the
        // asked type is returned.
        for (Fragment f : bill.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderedFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(child)) {
                        return type.cast(child);
                    }
                }
            }
        }
        // Failing here names the missing page type, so a wrong tab layout shows clearly.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The bill's row of a dish, opened for work (its operation buttons shown). */
    private static View row(ShoppingCarActivity bill, String dish) {
        // The ListView holds views only for visible rows, so the decor view is laid out before its
        // children are searched.
        ListView list = bill.findViewById(R.id.lv);
        Tables.layout(bill.getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView name = child.findViewById(R.id.text_name);
            if (name != null && dish.equals(name.getText().toString())) {
                // A row with neither its operation buttons nor its edit panel shown is clicked
                // open, and then looked up again after a fresh layout.
                if (child.findViewById(R.id.linear_operation).getVisibility() != View.VISIBLE
                        && child.findViewById(R.id.linear_more).getVisibility() != View.VISIBLE) {
                    // Child indexes count from the first visible row, so the adapter position is
                    // that offset plus i.
                    int position = list.getFirstVisiblePosition() + i;
                    list.performItemClick(child, position, position);
                    return row(bill, dish);
                }
                return child;
            }
        }
        throw new AssertionError("no row " + dish);
    }

    /**
     * Returns the order line whose gid matches, or fails naming the gid; a second line with the
     * same gid is never reached.
     */
    private static JsonObject line(JsonObject order, int gid) {
        for (JsonElement l : order.getAsJsonArray("lines")) {
            if (l.getAsJsonObject().get("gid").getAsInt() == gid) {
                return l.getAsJsonObject();
            }
        }
        throw new AssertionError("no line " + gid);
    }

    private static String text(ShoppingCarActivity bill, int id) {
        // Laying out first makes the shown text match the latest data; a missing view gives null
        // rather than an exception.
        Tables.layout(bill.getWindow().getDecorView());
        TextView view = bill.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
