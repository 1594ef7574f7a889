/*
 * Drives the refund audit screens against the stub server and checks the order the store holds
 * afterwards. Each test sets up a paid order and a guest's return request in the store, then calls
 * openRequest, which leaves the refund result dialog showing. Pressing tv_confirm in that dialog
 * first sends the refund and then, pressed again, closes it and reloads the detail. shown is the
 * only way the tests see that dialog, and they wait on it both appearing and going away. The tests
 * change request and payment fields in the store directly to stand for another terminal or the
 * payment provider.
 */
package net.meldarix.app.shop.refundtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.orderdetail.History;
import net.meldarix.app.shop.refundtask.view.RefundAuditActivity;
import net.meldarix.app.shop.refundtask.view.RefundDetailActivity;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stub.server.HistoryArea;

/**
 * J49 退菜审核 from the board's drawer: a guest asked (from the guest's phone) to return one 牛肉面 of a paid
 * order; the shop's list (pos/Refund/refundList) shows the order, its detail (refundDetail) the request, and
 * agreeing (pos/Refund/refund) returns and refunds the unit on the order's line in the store; a request
 * another terminal agreed to meanwhile is refused with the server's reason in the dialog; paid by WeChat, the
 * refund waits for the payment provider.
 */
@RunWith(RobolectricTestRunner.class)
public class RefundAuditTest {

    /**
     * Gives each test a fresh stub server whose store holds the orders and requests.
     */
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    /**
     * Agrees to one request, then shows that a second request handled elsewhere is reported as
     * failed.
     */
    @Test
    public void agreedReturnIsRefundedOnTheOrder() {
        JsonObject order = History.paidOrder(shop.server(), 12, 600, new Object[]{1, "牛肉面", 18, 2}, new Object[]{2, "可乐", 5, 2});
        String oid = order.get("oid").getAsString();
        JsonObject noodles = order.getAsJsonArray("lines").get(0).getAsJsonObject();
        // Asks to return 1 unit of the noodles line by its odid.
        HistoryArea.guestReturn(shop.server(), oid, noodles.get("odid").getAsInt(), 1, "王先生");

        RefundDetailActivity detail = openRequest(oid);
        View root = detail.getWindow().getDecorView();
        // openRequest has already pressed 退款, so the result dialog is up and awaiting
        // confirmation.
        DialogFragment dialog = shown(detail);
        dialog.getDialog().findViewById(R.id.tv_confirm).performClick();
        // The same dialog shows the outcome in tv_hint once the server answers.
        Waits.until("the refund", () -> "退款成功".equals(((TextView) dialog.getDialog().findViewById(R.id.tv_hint)).getText().toString()));
        synchronized (shop.server()) {
            // One unit is returned and refunded, at 18, the price in the line's data.
            assertEquals(1, noodles.get("returnNum").getAsInt());
            assertEquals(1, noodles.get("refundNum").getAsInt());
            assertEquals(18, order.get("refundPrice").getAsInt());
        }
        // The second request is kept so the test can mark it handled before the shop agrees to it.
        JsonObject again = HistoryArea.guestReturn(shop.server(), oid, noodles.get("odid").getAsInt(), 1, "王先生"); // the other 牛肉面 too
        // The second press closes the dialog, and the detail reloads.
        dialog.getDialog().findViewById(R.id.tv_confirm).performClick(); // 确定: the detail reloads
        Waits.until("refunded", () -> Tables.find(root, "已退款") != null);

        // another terminal agrees to the new request meanwhile: the server's refusal is shown, not the earlier 退款成功
        Waits.until("the new request", () -> shown(detail) == null && Tables.find(root, "退款") != null);
        synchronized (shop.server()) {
            // Status 2 with a refund time and name makes the request look agreed to by another
            // terminal.
            again.addProperty("status", 2);
            again.addProperty("refundTime", System.currentTimeMillis() / 1000);
            again.addProperty("refundName", "收银二");
        }
        Tables.find(root, "退款").performClick();
        Waits.until("the dialog", () -> shown(detail) != null);
        // The hint view is captured before confirming, since the dialog instance stays the same
        // while the answer comes in.
        TextView hint = shown(detail).getDialog().findViewById(R.id.tv_hint);
        shown(detail).getDialog().findViewById(R.id.tv_confirm).performClick();
        // Waits for either outcome, so a wrong 退款成功 fails the assertion below instead of timing
        // out.
        Waits.until("the answer", () -> Arrays.asList("退款成功", "退款失败").contains(hint.getText().toString()));
        assertEquals("退款失败", hint.getText().toString());
    }

    @Test
    public void weChatPaymentIsRefundedOnlyOnceTheProviderTakesIt() {
        JsonObject order = History.paidOrder(shop.server(), 12, 600, new Object[]{1, "牛肉面", 18, 2});
        String oid = order.get("oid").getAsString();
        JsonObject noodles = order.getAsJsonArray("lines").get(0).getAsJsonObject();
        synchronized (shop.server()) { // paid by WeChat
            // Payment 3 named 微信支付 marks the order as paid by WeChat.
            order.getAsJsonArray("payments").get(0).getAsJsonObject().addProperty("paymentId", 3);
            order.getAsJsonArray("payments").get(0).getAsJsonObject().addProperty("name", "微信支付");
        }
        HistoryArea.guestReturn(shop.server(), oid, noodles.get("odid").getAsInt(), 1, "王先生");

        RefundDetailActivity detail = openRequest(oid);
        DialogFragment dialog = shown(detail);
        dialog.getDialog().findViewById(R.id.tv_confirm).performClick();
        Waits.until("the refusal", () -> "退款失败".equals(((TextView) dialog.getDialog().findViewById(R.id.tv_hint)).getText().toString()));
        // The server's reason is shown under the failure.
        assertEquals("退款待支付渠道确认", ((TextView) dialog.getDialog().findViewById(R.id.hint_reason)).getText().toString());
        synchronized (shop.server()) {
            // Nothing was returned or refunded, and refundPrice was never set.
            assertEquals(0, noodles.get("refundNum").getAsInt());
            assertFalse(order.has("refundPrice"));
        }
        // Closes the dialog; the detail reloads and offers 退款 again.
        dialog.getDialog().findViewById(R.id.tv_confirm).performClick(); // 确定: the detail reloads

        // Lets the provider accept the refund for this oid.
        HistoryArea.allowRefund(shop.server(), oid);
        View root = detail.getWindow().getDecorView();
        Waits.until("the request again", () -> shown(detail) == null && Tables.find(root, "退款") != null);
        Tables.find(root, "退款").performClick();
        Waits.until("the dialog", () -> shown(detail) != null);
        shown(detail).getDialog().findViewById(R.id.tv_confirm).performClick();
        // shown is called on every poll because a new dialog is opened for this attempt.
        Waits.until("the refund", () -> "退款成功".equals(((TextView) shown(detail).getDialog().findViewById(R.id.tv_hint)).getText().toString()));
        synchronized (shop.server()) {
            assertEquals(1, noodles.get("refundNum").getAsInt());
            // Now one unit is refunded at 18.
            assertEquals(18, order.get("refundPrice").getAsInt());
        }
    }

    @Test
    public void requestHandledMeanwhileIsRefusedWithTheServersMessage() {
        JsonObject order = History.paidOrder(shop.server(), 12, 600, new Object[]{1, "牛肉面", 18, 2});
        String oid = order.get("oid").getAsString();
        JsonObject noodles = order.getAsJsonArray("lines").get(0).getAsJsonObject();
        // The request is kept so it can be marked handled after the dialog opens.
        JsonObject request = HistoryArea.guestReturn(shop.server(), oid, noodles.get("odid").getAsInt(), 1, "王先生");

        RefundDetailActivity detail = openRequest(oid);
        View root = detail.getWindow().getDecorView();
        DialogFragment dialog = shown(detail);
        // The change lands after the dialog appears but before confirming, so the server sees an
        // already handled request.
        synchronized (shop.server()) { // meanwhile another terminal agreed to the request
            request.addProperty("status", 2);
            request.addProperty("refundTime", System.currentTimeMillis() / 1000);
            request.addProperty("refundName", "收银二");
        }
        dialog.getDialog().findViewById(R.id.tv_confirm).performClick();
        Waits.until("the refusal", () -> "退款失败".equals(((TextView) dialog.getDialog().findViewById(R.id.tv_hint)).getText().toString()));
        TextView reason = dialog.getDialog().findViewById(R.id.hint_reason);
        // On refusal the dialog makes hint_reason visible with the server's message.
        assertEquals(View.VISIBLE, reason.getVisibility());
        assertEquals("该退款已处理", reason.getText().toString());
        synchronized (shop.server()) { // not refunded a second time
            // The store shows no return or refund from this terminal.
            assertEquals(0, noodles.get("returnNum").getAsInt());
            assertEquals(0, noodles.get("refundNum").getAsInt());
            assertFalse(order.has("refundPrice"));
        }
        dialog.getDialog().findViewById(R.id.tv_confirm).performClick(); // 确定: the detail reloads
        // After the reload the detail shows the request as 已退款, from the status 2 set above.
        Waits.until("refunded elsewhere", () -> Tables.find(root, "已退款") != null);
    }

    /** 退菜审核 from the drawer, the order's requests, and 退款 on its request: the dialog is shown. */
    private static RefundDetailActivity openRequest(String oid) {
        // The audit list is opened from the board's drawer.
        RefundAuditActivity audit = History.fromDrawer(R.id.tv_refund_audit, RefundAuditActivity.class);
        View list = audit.getWindow().getDecorView();
        // Only this order may be listed; its 实退金额 is one unit at 18, shown as 18.0.
        Waits.until("the requests", () -> History.texts(list, "订单号：").equals(Arrays.asList("订单号：" + oid)));
        assertEquals(Arrays.asList("实退金额：18.0"), History.texts(list, "实退金额"));
        // Opens the request's detail, built from the intent that click starts.
        audit.findViewById(R.id.item_refund).performClick();

        RefundDetailActivity detail = Robolectric.buildActivity(RefundDetailActivity.class, Waits.nextScreen(audit)).setup().get();
        View root = detail.getWindow().getDecorView();
        // The request is loaded once its 退款 button shows; pressing it opens the result dialog.
        Waits.until("the request", () -> Tables.find(root, "退款") != null);
        Tables.find(root, "退款").performClick();
        Waits.until("the dialog", () -> shown(detail) != null);
        return detail;
    }

    /**
     * Returns null unless the fragment tagged RefundResultDialog exists and has a dialog, so
     * callers can wait both for it showing and for it closing.
     */
    private static DialogFragment shown(RefundDetailActivity detail) {
        DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("RefundResultDialog");
        return dialog == null || dialog.getDialog() == null ? null : dialog;
    }
}
