/*
 * Tests the exchange screen reached from the checkout's coupon list. A code read by the scan
 * screen or typed in is looked up, used on the order and later taken off, and codes the order
 * cannot take are refused. A failed read of the order's current code must not be taken for the
 * code just looked up. Orders come from CouponOrderTest.placeOrder with 6.00 due. Results are
 * checked on screen and in the server store, through the order's couponPrice and the code's status
 * from WriteoffTest.code.
 */
package net.meldarix.app.shop.coupontask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.ScanActivity;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.checktask.CheckActivity;
import net.meldarix.app.shop.checktask.Checkout;
import net.meldarix.app.shop.coupontask.view.CouponActivity;
import net.meldarix.app.shop.coupontask.view.ExchangeCouponActivity;
import net.meldarix.app.shop.ordertask.Ordering;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** J41: a coupon code redeemed for an order from the checkout's coupons (兑换), scanned or typed. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeCouponTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void scannedCodeIsUsedOnTheOrderThenTakenOffAgain() throws Exception {
        TableActivity board = Ordering.board();
        String oid = CouponOrderTest.placeOrder(shop.server(), board);
        CheckActivity check = Checkout.open(board, "大厅—A1", "6.00");
        ExchangeCouponActivity exchange = exchange(CouponOrderTest.coupons(check));
        // The order starts with no code on it, so the coupon card stays hidden.
        Waits.until("no code in use", () -> exchange.findViewById(R.id.couponview).getVisibility() == View.GONE);

        exchange.findViewById(R.id.titleview).findViewById(R.id.ll_image_2).performClick();
        Intent asked = shadowOf(exchange).getNextStartedActivity();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, asked).setup().get();
        // A picture of a link that carries the code in its couponCode parameter; the screen must
        // take 6600000002 out of it, as the status check below shows.
        Ordering.camera(scan).decodePicture(Ordering.picture("https://m.coupon-service.example/c?couponCode=6600000002"));
        Waits.until("the scan screen to close", scan::isFinishing);
        // The scan screen is built separately, so its result is passed back to the exchange screen
        // by hand.
        shadowOf(exchange).receiveResult(asked, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        Waits.until("the coupon found", () -> exchange.findViewById(R.id.couponview).getVisibility() == View.VISIBLE);
        exchange.findViewById(R.id.couponview).performClick(); // 可乐立减1元 on the one 可乐
        // Redemption ends in a dialog with tv_back, and waiting for it means the store can be
        // checked next.
        Waits.until("redeemed", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_back) != null);
        JsonObject order = Tables.order(shop.server(), oid);
        // couponPrice is the 1.00 the coupon takes off, and the code's status in the store is 1
        // while it is used.
        assertEquals("1.00", order.get("couponPrice").getAsString());
        assertEquals(1, WriteoffTest.code(shop.server(), "6600000002").get("status").getAsInt());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_back).performClick();
        Waits.until("back", exchange::isFinishing);
        // A fresh checkout from the same intent reads the order again, and 6.00 less 1.00 leaves
        // 5.00 due.
        CouponOrderTest.waitDue(Robolectric.buildActivity(CheckActivity.class, check.getIntent()).setup().get(), "5.00");

        // opened again it shows the code in use; tapped, the code comes off the order and may be used again
        ExchangeCouponActivity again = exchange(CouponOrderTest.coupons(check));
        // ll_first hides while the screen shows the order's code in use, and shows again once none
        // is.
        Waits.until("the code in use", () -> again.findViewById(R.id.ll_first).getVisibility() == View.GONE);
        again.findViewById(R.id.couponview).performClick();
        Waits.until("taken off", () -> again.findViewById(R.id.ll_first).getVisibility() == View.VISIBLE
                && "0.00".equals(Tables.order(shop.server(), oid).get("couponPrice").getAsString()));
        // Taking it off puts couponPrice back to 0.00 and the code's status back to 0, free for
        // another order.
        assertEquals(0, WriteoffTest.code(shop.server(), "6600000002").get("status").getAsInt());
    }

    @Test
    public void codesTheOrderCannotTakeAreRefused() {
        TableActivity board = Ordering.board();
        CouponOrderTest.placeOrder(shop.server(), board);
        ExchangeCouponActivity exchange = exchange(CouponOrderTest.coupons(Checkout.open(board, "大厅—A1", "6.00")));
        Waits.until("no code in use", () -> exchange.findViewById(R.id.couponview).getVisibility() == View.GONE);

        // An unknown code leaves the order untouched and shows its message in tv_tip.
        type(exchange, "6600009999");
        Waits.until("unknown code", () -> "券码无效，请重新输入".equals(((TextView) exchange.findViewById(R.id.tv_tip)).getText().toString()));
        type(exchange, "6600000001"); // 兑换券减15元 from 30 on
        Waits.until("the coupon found", () -> exchange.findViewById(R.id.couponview).getVisibility() == View.VISIBLE);
        exchange.findViewById(R.id.couponview).performClick();
        // The order's 6.00 is below the coupon's 30 minimum, so using it is refused with a toast
        // and the code stays at status 0.
        Waits.until("the refusal", () -> "未达到最低消费30元".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, WriteoffTest.code(shop.server(), "6600000001").get("status").getAsInt());
    }

    @Test
    public void aFailedReadOfTheOrdersCodeShowsNoCouponInUseNotTheCodeLookedUp() {
        TableActivity board = Ordering.board();
        CouponOrderTest.placeOrder(shop.server(), board);
        CouponActivity coupons = CouponOrderTest.coupons(Checkout.open(board, "大厅—A1", "6.00"));
        // the screen's read of the order's code (its first request) is held back until the code is looked up
        List<Runnable> held = new ArrayList<>();
        // A one-element array, because the executor lambda can only capture effectively final
        // locals but the flag must change later.
        boolean[] hold = {true};
        // While hold[0] is true, each AsyncTask submitted is parked in held; after that, tasks go
        // to the usual thread pool.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (hold[0]) {
                held.add(task);
            } else {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
            }
        });
        try {
            ExchangeCouponActivity exchange = exchange(coupons);
            // Cleared right after setup, so only the screen's first read is parked and the lookup
            // typed next runs at once.
            hold[0] = false;
            type(exchange, "6600000001");
            Waits.until("the coupon found", () -> exchange.findViewById(R.id.ll_first).getVisibility() == View.GONE);

            // then the read fails: the code just looked up is not the order's coupon in use
            shop.server().setDown(true);
            held.forEach(task -> new Thread(task).start());
            // The failed read must leave no code in use, with ll_first in view and couponview
            // hidden, and not show the coupon just looked up.
            Waits.until("no code in use", () -> exchange.findViewById(R.id.ll_first).getVisibility() == View.VISIBLE
                    && exchange.findViewById(R.id.couponview).getVisibility() == View.GONE);
        } finally {
            // Restored even when a wait fails, so neither a down server nor the override is left
            // in place.
            shop.server().setDown(false);
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    /**
     * Taps 兑換 in the coupon list's title bar and builds the exchange screen from the intent it
     * started; other tests in the package use it too.
     */
    static ExchangeCouponActivity exchange(CouponActivity coupons) {
        coupons.findViewById(R.id.title).findViewById(R.id.tv_right).performClick(); // 兑换
        return Robolectric.buildActivity(ExchangeCouponActivity.class, shadowOf(coupons).getNextStartedActivity()).setup().get();
    }

    /**
     * Types a code, then taps tv_ok to look it up.
     */
    private static void type(ExchangeCouponActivity exchange, String code) {
        ((EditText) exchange.findViewById(R.id.et_excode)).setText(code);
        exchange.findViewById(R.id.tv_ok).performClick();
    }
}
