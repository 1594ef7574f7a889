/*
 * Drives a paid retail order through reverse checkout on Robolectric activities against the stub
 * shop server, then checks what the server stores for that order. Both tests call the private
 * helpers in the same order: synced waits until a started sync has saved the reverse reasons,
 * paidInCash places and pays a basket and returns its oid, and reverse walks from the sell home to
 * a FastCheckActivity already showing the original 6.50 due. The first test discounts the order
 * and pays by card. The second checks the refusals for a missing reason and for an amount below
 * the due.
 */
package net.meldarix.app.shop.prepaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.checktask.CheckActivity;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.fastchecktask.FastCheckActivity;
import net.meldarix.app.shop.orderdetail.History;
import net.meldarix.app.shop.orderdetail.OrderDetailActivity;
import net.meldarix.app.shop.orderdetailtask.view.PrepaidModeCheckOrderDetailActivity;
import net.meldarix.app.shop.ordertask.Ordering;
import net.meldarix.app.shop.prepaidmodeordertask.view.PrepaidModeOrderActivity;
import net.meldarix.app.shop.service.AppStart;
import net.meldarix.app.shop.sellmode.SellMainActivity;
import net.meldarix.app.shop.sellmode.SellShopCarActivity;
import net.meldarix.app.shop.tabletask.Tables;
import net.meldarix.app.shop.utils.CommonUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J44 reverse checkout (反结账) of a paid retail order: from the order list's 详情, the detail's 结账 starts it
 * (pos/reverse/startReverse) and shows the order (showOrderDetail), 下一步 goes on to FastCheckActivity, where
 * the order is changed (整单折扣, orderDiscount) and paid again with a reason (pos/reverse/pay): the new payment
 * replaces the old one, which the store keeps as reversedPayments.
 */
@RunWith(RobolectricTestRunner.class)
public class ReverseCheckoutTest {

    /**
     * Gives each test its own stub server through shop.server(), whose store the assertions read.
     */
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void paidOrderIsReversedDiscountedAndPaidAgainByCard() {
        // Must run first: the reason dialog opened at payment lists the reasons this sync saved.
        SellMainActivity home = synced();
        String oid = paidInCash(home);
        FastCheckActivity check = reverse(home, oid);

        // Opens the discount dialog, which the next line fetches as the latest dialog shown.
        check.findViewById(R.id.check_other_discount).performClick(); // 整单打折
        Dialog discount = ShadowDialog.getLatestDialog();
        // Chooses the whole-order discount; 90 applied to the 6.50 order gives 6.50 × 0.90 = 5.85,
        // the due checked next.
        discount.findViewById(R.id.check_holedishcount).performClick();
        ((EditText) discount.findViewById(R.id.check_holedishcount_et)).setText("90");
        discount.findViewById(R.id.check_holedishcount_bt).performClick();
        // The fast checkout shows the bare amount, unlike CheckActivity's "应收：￥" text, so only
        // "5.85" is compared.
        due(check, "5.85");

        ((EditText) check.findViewById(R.id.check_cash_edit)).setText("");
        ((EditText) check.findViewById(R.id.check_bank_edit)).setText("5.85");
        // Paying opens the reason dialog instead of finishing at once.
        check.findViewById(R.id.check_but).performClick();
        View reasons = reasons(check);
        Ordering.tap(reasons, "顾客要求");
        reasons.findViewById(R.id.dialog_confirm).performClick();
        // Finishing the screen marks the end of the reverse payment.
        Waits.until("the payment", check::isFinishing);
        assertEquals("反结账成功", ShadowToast.getTextOfLatestToast());
        // After a reverse payment the app goes back to the sell home.
        assertEquals(SellMainActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());

        // The order is fetched by oid, and its fields are then read under the lock on the server
        // object, the same lock the tests take when they change the store.
        JsonObject order = Tables.order(shop.server(), oid);
        synchronized (shop.server()) {
            // Status 4 is what the store holds once the reverse is paid, and the reverse marker is
            // gone.
            assertEquals(4, order.get("status").getAsInt());
            assertFalse(order.has("reverse"));
            // 顾客要求 is stored as reason "4".
            assertEquals("4", order.get("reverseReason").getAsString());
            // The card payment replaces the old one, and the earlier cash payment is kept at the
            // 6.50 due, not the 10 handed over.
            assertEquals("[银行卡 5.85]", payments(order.getAsJsonArray("payments")));
            assertEquals("[现金 6.50]", payments(order.getAsJsonArray("reversedPayments")));
        }
    }

    @Test
    public void reversePayWantsAReasonAndTheWholeAmount() {
        // Same setup as the first test, with no discount, so the due stays 6.50.
        SellMainActivity home = synced();
        String oid = paidInCash(home);
        FastCheckActivity check = reverse(home, oid);

        ((EditText) check.findViewById(R.id.check_cash_edit)).setText("5");
        check.findViewById(R.id.check_but).performClick();
        View reasons = reasons(check);
        // Confirming before any reason is tapped only shows a toast and keeps the dialog.
        reasons.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("请选择原因", ShadowToast.getTextOfLatestToast());
        Ordering.tap(reasons, "结错账");
        reasons.findViewById(R.id.dialog_confirm).performClick();
        // The refusal comes as a toast and the screen stays open.
        Waits.until("the refusal", () -> "支付金额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(check.isFinishing());

        JsonObject order = Tables.order(shop.server(), oid);
        synchronized (shop.server()) {
            // The order is still status 3 with its reverse open; the test expects payments to be
            // empty while that reverse is unpaid.
            assertEquals(3, order.get("status").getAsInt());
            assertTrue(order.has("reverse"));
            assertEquals("[]", payments(order.getAsJsonArray("payments")));
        }
    }

    /** The sell home after the sync it starts ran and saved shop 103's reverse reasons. */
    private static SellMainActivity synced() {
        // The home screen is built before the sync runs; AppStart then runs the service it
        // started.
        SellMainActivity home = Retail.home();
        AppStart.runStartedService();
        // The key ends in the shop id 103; the prefs must be non-empty before the reason dialog
        // can offer choices.
        Waits.until("the reasons", () -> !CommonUtil.getSharedPreferences("save_counter_checkout_reason103").isEmpty());
        return home;
    }

    /** 矿泉水 and 方便面 (6.50) typed into the basket, placed and paid in cash at checkout; the order's oid. */
    private static String paidInCash(SellMainActivity home) {
        // Each barcode is followed by a wait for the row count, so the second scan never lands
        // before the first row shows.
        SellShopCarActivity cart = RetailTest.cart(home);
        RetailTest.type(cart, "6901000000011");
        Waits.until("矿泉水", () -> RetailTest.rows(cart) == 1);
        RetailTest.type(cart, "6901000000028");
        Waits.until("方便面", () -> RetailTest.rows(cart) == 2);
        cart.findViewById(R.id.btn_check).performClick();
        // The intent that opens CheckActivity carries the order whose oid is returned.
        Intent next = Waits.nextScreen(cart);
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class, next).setup().get();
        // The cash is entered only once the due 6.50 shows, so the entry is taken against the full
        // total.
        Waits.until("应收 6.50", () -> "应收：￥6.50".equals(((TextView) check.findViewById(R.id.check_yinshoujine)).getText().toString()));
        ((EditText) check.findViewById(R.id.check_cash_edit)).setText("10");
        check.findViewById(R.id.check_but).performClick();
        Waits.until("the checkout", check::isFinishing);
        // The oid comes from the "order" extra of the intent that opened the checkout.
        return ((Order) next.getSerializableExtra("order")).getOid();
    }

    /** 订单 on the sell home, the order's 详情, 结账 there (reverse checkout's detail), 下一步: the fast checkout. */
    private static FastCheckActivity reverse(SellMainActivity home, String oid) {
        // Opens the order list from the home screen.
        home.findViewById(R.id.tv_order).performClick();
        PrepaidModeOrderActivity list = Robolectric.buildActivity(PrepaidModeOrderActivity.class, Waits.nextScreen(home)).setup().get();
        // Exactly one order number must show, the order just paid, before its detail is opened.
        Waits.until("the order", () -> History.texts(list.getWindow().getDecorView(), "订单号：").size() == 1);
        list.findViewById(R.id.btn_query_order_detail).performClick();
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, Waits.nextScreen(list)).setup().get();
        // Waits until the detail shows this oid's number.
        Waits.until("the details", () -> History.texts(detail.getWindow().getDecorView(), "订单号：" + oid).size() == 1);
        // The 结账 button appears only after the detail has loaded, so the test waits for it before
        // clicking.
        Waits.until("结账",
                () -> detail.findViewById(R.id.check_order).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.check_order).performClick();
        PrepaidModeCheckOrderDetailActivity items = Robolectric.buildActivity(PrepaidModeCheckOrderDetailActivity.class,
                Waits.nextScreen(detail)).setup().get();
        // The items screen has loaded the reversed order once 矿泉水 shows.
        Waits.until("the reversed order's items", () -> Tables.find(items.getWindow().getDecorView(), "矿泉水") != null);
        items.findViewById(R.id.check_tv).performClick(); // 下一步
        Intent next = Waits.nextScreen(items);
        // 下一步 must lead to the fast checkout; the activity is then built from that intent.
        assertEquals(FastCheckActivity.class.getName(), next.getComponent().getClassName());
        FastCheckActivity check = Robolectric.buildActivity(FastCheckActivity.class, next).setup().get();
        // The reverse starts with the original 6.50 due.
        due(check, "6.50");
        return check;
    }

    /**
     * Clears both tender fields on every poll, then compares the due text with amount as a plain
     * number such as "6.50".
     */
    private static void due(FastCheckActivity check, String amount) {
        Waits.until("应收 " + amount, () -> {
            ((EditText) check.findViewById(R.id.check_cash_edit)).setText("");
            ((EditText) check.findViewById(R.id.check_bank_edit)).setText("");
            return amount.equals(((TextView) check.findViewById(R.id.check_yinshoujine)).getText().toString());
        });
    }

    /** The reverse reasons the sync brought for the shop, shown when paying. */
    private static View reasons(FastCheckActivity check) {
        // Polls until the fragment tagged ReasonDialog exists and has created its dialog; before
        // that getDialog() is null.
        Waits.until("the reasons", () -> {
            DialogFragment d = (DialogFragment) check.getFragmentManager().findFragmentByTag("ReasonDialog");
            return d != null && d.getDialog() != null;
        });
        // Returns the dialog window's root view so callers can tap a reason and find the confirm
        // button in it.
        return ((DialogFragment) check.getFragmentManager().findFragmentByTag("ReasonDialog")).getDialog().getWindow().getDecorView();
    }

    /**
     * Renders a payments array as "[name price, ...]" joined by ", "; for example one entry 银行卡
     * with price "5.85" gives "[银行卡 5.85]", and an empty array gives "[]".
     */
    private static String payments(JsonArray payments) {
        // Opens with "[" so an empty array still yields a bracketed result.
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < payments.size(); i++) {
            JsonObject p = payments.get(i).getAsJsonObject();
            // The separator is skipped before the first entry; price is read as a string, so its
            // stored form such as "6.50" is kept.
            out.append(i > 0 ? ", " : "").append(p.get("name").getAsString()).append(' ').append(p.get("price").getAsString());
        }
        return out.append(']').toString();
    }
}
