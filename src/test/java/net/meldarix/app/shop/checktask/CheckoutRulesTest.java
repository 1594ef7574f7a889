/*
 * Checks, against the stub shop server, that the checkout screen and the server refuse payments
 * and discounts that do not fit the bill. Each test seeds one ordered table, opens its checkout
 * through Checkout's helpers, types amounts or discounts, and reads the outcome from the latest
 * toast, the due amount shown and the order's JSON in the server's store. Comparing the server's
 * request count before and after an action tells a refusal made on the screen from one made by the
 * server.
 */
package net.meldarix.app.shop.checktask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J33's rules: what the amounts typed must cover (the screen's checks and the server's), the discounts' range. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutRulesTest {

    /**
     * JUnit builds a new test instance, and so a new rule, for each test method; shop.server() is
     * the store the assertions read.
     */
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void cashShortOfTheAmountAndCardAboveItAreRefused() {
        TableActivity board = Tables.board("包间—牡丹厅");
        // One line of two at 58 makes the 116.00 the checkout must show.
        JsonObject order = Checkout.putOrder(shop.server(), 21, new Object[]{204, "酸菜鱼", 58, 2});
        CheckActivity check = Checkout.open(board, "包间—牡丹厅", "116.00");
        // Neither refusal below may reach the server, so this count must still hold after both.
        int before = shop.server().requestCount();
        ((EditText) check.findViewById(R.id.check_cash_edit)).setText("100");
        check.findViewById(R.id.check_but).performClick();
        assertEquals("支付金额不足", ShadowToast.getTextOfLatestToast());
        ((EditText) check.findViewById(R.id.check_cash_edit)).setText("");
        ((EditText) check.findViewById(R.id.check_bank_edit)).setText("120");
        check.findViewById(R.id.check_but).performClick();
        assertEquals("支付金额不对账", ShadowToast.getTextOfLatestToast());
        assertEquals(before, shop.server().requestCount());

        // another terminal added a dish meanwhile: what was typed no longer covers the bill, the server refuses
        synchronized (shop.server()) {
            JsonObject line = order.getAsJsonArray("lines").get(0).getAsJsonObject();
            // Raising the quantity to 3 makes the server's total 174.00 while the screen still
            // shows 116.00, so only the server can catch the shortfall.
            line.addProperty("itemNum", 3);
        }
        ((EditText) check.findViewById(R.id.check_bank_edit)).setText("");
        ((EditText) check.findViewById(R.id.check_cash_edit)).setText("116");
        check.findViewById(R.id.check_but).performClick();
        // The count rising shows this 支付金额不足 came after a request to the server, not from the
        // screen's own check as with the first short cash.
        Waits.until("the refusal", () -> "支付金额不足".equals(ShadowToast.getTextOfLatestToast()) && shop.server().requestCount() > before);
        assertFalse(check.isFinishing());
        // Status 3 unchanged: the refused payment left the order unpaid.
        assertEquals(3, order.get("status").getAsInt());
    }

    @Test
    public void discountsOutOfRangeAreRefused() {
        TableActivity board = Tables.board("包间—牡丹厅");
        JsonObject order = Checkout.putOrder(shop.server(), 21, new Object[]{204, "酸菜鱼", 58, 2});
        CheckActivity check = Checkout.open(board, "包间—牡丹厅", "116.00");
        Checkout.more(check, "其他折扣");
        Dialog discount = ShadowDialog.getLatestDialog();
        discount.findViewById(R.id.check_holedishcount).performClick();
        ((EditText) discount.findViewById(R.id.check_holedishcount_et)).setText("120");
        // 120 percent is outside the allowed range; the screen refuses it and empties the field.
        discount.findViewById(R.id.check_holedishcount_bt).performClick();
        assertEquals("折扣超出允许范围", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) discount.findViewById(R.id.check_holedishcount_et)).getText().toString());

        discount.findViewById(R.id.check_holecut).performClick(); // 整单减免 above the bill
        ((EditText) discount.findViewById(R.id.check_holecut_et)).setText("200");
        discount.findViewById(R.id.check_holecut_bt).performClick();
        Waits.until("the refusal", () -> "减免金额超出订单金额".equals(ShadowToast.getTextOfLatestToast()));
        Checkout.waitText(check, R.id.check_yinshoujine, "应收：￥116.00");
        // The refused cut changed neither the due amount nor the order's orderMinus in the store.
        assertEquals(0, order.get("orderMinus").getAsInt());

        // 95 percent is in range; cash 10.10 and card 100.10 make the 110.20 due exactly (as doubles they fall short)
        discount.findViewById(R.id.check_holedishcount).performClick();
        ((EditText) discount.findViewById(R.id.check_holedishcount_et)).setText("95");
        discount.findViewById(R.id.check_holedishcount_bt).performClick();
        // 95 percent of 116.00 is 110.20.
        Checkout.waitText(check, R.id.check_yinshoujine, "应收：￥110.20");
        ((EditText) check.findViewById(R.id.check_cash_edit)).setText("10.10");
        ((EditText) check.findViewById(R.id.check_bank_edit)).setText("100.10");
        check.findViewById(R.id.check_but).performClick();
        assertNotEquals("10.10 + 100.10 cover 110.20", "支付金额不足", ShadowToast.getTextOfLatestToast());
        Waits.until("the checkout", check::isFinishing);
        // Status 4 is the paid order, reached once the checkout finishes.
        assertEquals(4, order.get("status").getAsInt());
    }
}
