/*
 * Runs whole checkouts of a table's order on a simulated front-desk terminal and checks what the
 * stub server stores and what the printer stub receives. The @Before setup fixes the device's
 * serial and maker, adds the void slip to the first printer's print settings in the store, and
 * empties LatticePrinter.PRINTED so each test sees only its own printed lines. One test orders on
 * a table's menu, discounts, adds the service fee, pays partly by card and partly in cash, then
 * clears the table; the other voids a seeded order. Results are read back from the order's JSON in
 * the store.
 */
package net.meldarix.app.shop.checktask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.shopcar.ShoppingCarActivity;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.weipass.pos.sdk.LatticePrinter;

/**
 * J33 checkout of a table's order from its bill (结账): whole-order discount, service fee, cash with change
 * beside a bank card, the cashier slip, clearing the paid table (dishes ordered on the table's menu and placed
 * from its cart); voiding with the void slip.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Before
    public void frontDeskTerminal() {
        // Set in @Before so every screen the tests build afterwards sees this serial and maker.
        ShadowBuild.setSerial("PT2026000101"); // the front-desk WangPOS terminal, printer 7 of the shop
        ShadowBuild.setManufacturer("WANGPOS");
        // The store is changed under the server's monitor, as the other reads and writes of the
        // store in these tests are.
        synchronized (shop.server()) { // its printer also prints the void slip (order type 8)
            JsonObject voidSlip = new JsonObject();
            voidSlip.addProperty("orderType", 8);
            voidSlip.addProperty("printTimes", 1);
            shop.server().store().getAsJsonArray("printers").get(0).getAsJsonObject().getAsJsonArray("printSet").add(voidSlip);
        }
        // PRINTED is a static list; clearing it here keeps an earlier test's slip from satisfying
        // the anyMatch checks below.
        LatticePrinter.PRINTED.clear();
    }

    @Test
    public void discountedOrderWithServiceFeeIsPaidInCashAndByCardAndTheTableCleared() {
        TableActivity board = Tables.board("包间—牡丹厅");
        // Two 可乐 and one 米饭 come to 10.00; the two 可乐 taps end up on one line, hence two lines on
        // the order.
        ShoppingCarActivity bill = Checkout.order(board, "大厅—A1", "可乐", "可乐", "米饭");
        CheckActivity check = Checkout.check(bill, "10.00");
        // The checkout's intent carries the Order; its oid finds the same order's JSON in the
        // store, which the later asserts read after the checkout has changed it.
        JsonObject order = Tables.order(shop.server(), ((Order) check.getIntent().getSerializableExtra("order")).getOid());
        assertEquals(2, order.getAsJsonArray("lines").size());

        Checkout.more(check, "其他折扣");
        Dialog discount = ShadowDialog.getLatestDialog();
        discount.findViewById(R.id.check_holedishcount).performClick(); // 整单折扣 on
        ((EditText) discount.findViewById(R.id.check_holedishcount_et)).setText("90");
        discount.findViewById(R.id.check_holedishcount_bt).performClick();
        // 90 percent of 10.00 is 9.00.
        Checkout.waitText(check, R.id.check_yinshoujine, "应收：￥9.00");
        assertEquals("整单折扣成功", ShadowToast.getTextOfLatestToast());

        Checkout.more(check, "服务费");
        ShadowDialog.getLatestDialog().findViewById(R.id.checkorderdialog_confrim).performClick(); // 开启
        Checkout.waitText(check, R.id.check_yinshoujine, "应收：￥9.90"); // 10% of 9.00 added
        // The fee alone: 9.90 minus 9.00.
        Checkout.waitText(check, R.id.check_server_money, "￥0.90");

        ((EditText) check.findViewById(R.id.check_bank_edit)).setText("5");
        ((EditText) check.findViewById(R.id.check_cash_edit)).setText("10");
        // Card 5 leaves 4.90 to pay in cash; 10 in cash gives 10 minus 4.90, that is 5.10, back.
        Checkout.waitText(check, R.id.check_xianjinzhaoling, "找零：￥5.10");
        check.findViewById(R.id.check_but).performClick();
        Waits.until("the checkout", check::isFinishing);
        assertTrue(ShadowToast.showedToast("结账成功"));

        assertEquals(4, order.get("status").getAsInt());
        assertEquals("9.90", order.get("price").getAsString());
        assertEquals("0.90", order.get("chargePrice").getAsString());
        assertEquals("5.10", order.get("change").getAsString());
        JsonArray payments = order.getAsJsonArray("payments");
        // The cash payment is stored net of the change, 4.90, not the 10 handed over.
        assertEquals("现金 4.90", payment(payments, 0));
        assertEquals("银行卡 5.00", payment(payments, 1));
        assertTrue(LatticePrinter.PRINTED.stream().anyMatch(l -> l.contains("可乐") && l.contains("2罐"))); // quantity and unit
        // The slip shows the due amount after both the discount and the fee.
        assertTrue(LatticePrinter.PRINTED.stream().anyMatch(l -> l.contains("9.90")));

        // the paid table waits to be cleared, then is free
        Tables.waitStatus(board, "大厅—A1", "待清台");
        Tables.cell(board, "大厅—A1").performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cleantable_confrim).performClick();
        Tables.waitStatus(board, "大厅—A1", "空");
        assertEquals(5, order.get("status").getAsInt());
    }

    @Test
    public void voidedOrderFreesTheTableAndPrintsTheVoidSlip() {
        TableActivity board = Tables.board("包间—牡丹厅");
        // Table 22 is the one the board shows as 包间—兰花厅; one line of two at 32 makes 64.00.
        JsonObject order = Checkout.putOrder(shop.server(), 22, new Object[]{203, "宫保鸡丁", 32, 2});
        CheckActivity check = Checkout.open(board, "包间—兰花厅", "64.00");

        Checkout.more(check, "整单废止");
        Dialog reason = ShadowDialog.getLatestDialog();
        // Confirming with the reason box empty is refused before anything is voided.
        reason.findViewById(R.id.checkorderdialog_confrim).performClick();
        assertEquals("请输入作废原因", ShadowToast.getTextOfLatestToast());
        ((EditText) reason.findViewById(R.id.checkorder_dialog_et)).setText("客人离开");
        reason.findViewById(R.id.checkorderdialog_confrim).performClick();
        Waits.until("the void", check::isFinishing);
        assertEquals("作废成功", ShadowToast.getTextOfLatestToast());
        // Voiding ends at status 5 with the reason stored, and the void slip set up in @Before
        // prints the dish.
        assertEquals(5, order.get("status").getAsInt());
        assertEquals("客人离开", order.get("delReason").getAsString());
        assertTrue(LatticePrinter.PRINTED.stream().anyMatch(l -> l.contains("宫保鸡丁")));
        Tables.waitStatus(board, "包间—兰花厅", "空");
    }

    /**
     * Formats a payment entry as its name and price joined by one space, for example 现金 4.90; the
     * other checkout tests use it too.
     */
    static String payment(JsonArray payments, int i) {
        JsonElement p = payments.get(i);
        return p.getAsJsonObject().get("name").getAsString() + " " + p.getAsJsonObject().get("price").getAsString();
    }
}
