/*
 * Walks an order through a shop coupon on the checkout screen. placeOrder puts one 可乐 and one 米饭
 * on table A1 and places them from the cart for 6.00. coupons opens the coupon screen from the
 * checkout, and waitDue polls the checkout's due label. The test first taps a coupon whose minimum
 * spend is not reached, then one that discounts the 可乐. It checks the order's couponPrice on the
 * stub server and the due amount on a rebuilt checkout. Last, it reopens the coupon screen and
 * taps the same coupon to cancel it.
 */
package net.meldarix.app.shop.coupontask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.checktask.CheckActivity;
import net.meldarix.app.shop.checktask.Checkout;
import net.meldarix.app.shop.coupontask.view.CouponActivity;
import net.meldarix.app.shop.ordertask.Ordering;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.shopcar.ShoppingCarActivity;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.ShopServer;

/** J40: a shop coupon on an order placed through the cart, from the checkout's 优惠券; the order's amount follows. */
@RunWith(RobolectricTestRunner.class)
public class CouponOrderTest {

    /**
     * Supplies the stub server; shop.server() is read here to check what the app stored for the
     * order.
     */
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void shopCouponTakesItsDishOffTheOrderAndBackWhenCancelled() {
        TableActivity board = Ordering.board();
        // The returned order id is the key for every later Tables.order lookup of couponPrice.
        String oid = placeOrder(shop.server(), board);
        CheckActivity check = Checkout.open(board, "大厅—A1", "6.00");

        CouponActivity coupons = coupons(check);
        RecyclerView shopList = coupons.findViewById(R.id.coupon_type).findViewById(R.id.rv_coupon);
        // The adapter fills in asynchronously, so tapping before all three shop coupons are bound
        // would find no view holder at that position.
        Waits.until("the shop's coupons", () -> shopList.getAdapter() != null && shopList.getAdapter().getItemCount() == 3);
        Coupons.tapCoupon(coupons, shopList, 0); // 满100减20: how many (one), then refused as not reached
        // The quantity dialog is the latest one shown; confirming it sends the request that the
        // server refuses, and the refusal arrives as a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.use_confirm).performClick();
        Waits.until("the refusal", () -> "未达到最低消费100元".equals(ShadowToast.getTextOfLatestToast()));
        Coupons.tapCoupon(coupons, shopList, 1); // 可乐8折 on the one 可乐
        // The coupon screen finishing is taken as the sign that the server accepted the coupon.
        Waits.until("the coupon used", coupons::isFinishing);
        assertEquals("店铺优惠券使用成功", ShadowToast.getTextOfLatestToast());
        // Worked numbers: 可乐 costs 4, and 8折 leaves 80 percent, so the discount is 4 × 0.2 = 0.80
        // and the order due is 6.00 − 0.80 = 5.20.
        assertEquals("0.80", Tables.order(shop.server(), oid).get("couponPrice").getAsString());
        // A fresh CheckActivity built from the same intent loads the order again, so its due label
        // reflects the coupon now stored on the server.
        check = Robolectric.buildActivity(CheckActivity.class, check.getIntent()).setup().get();
        waitDue(check, "5.20");

        coupons = coupons(check);
        RecyclerView again = coupons.findViewById(R.id.coupon_type).findViewById(R.id.rv_coupon);
        Waits.until("the coupon shown in use", () -> again.getAdapter() != null && again.getAdapter().getItemCount() == 3);
        Coupons.tapCoupon(coupons, again, 1); // tapped again: cancelled
        Waits.until("the coupon cancelled", () -> "店铺优惠券已取消".equals(ShadowToast.getTextOfLatestToast()));
        // Cancelling clears the stored discount on the server, not just on screen.
        assertEquals("0.00", Tables.order(shop.server(), oid).get("couponPrice").getAsString());
    }

    /** A1 opened for two, one 可乐 (its special price 4) and one 米饭 (2) placed from the cart: 6.00. */
    static String placeOrder(ShopServer server, TableActivity board) {
        // Opens A1 for two guests; the order id comes from the menu screen.
        OrderActivity menu = Ordering.openTable(board, "大厅—A1", 2);
        String oid = Ordering.oid(menu);
        Ordering.tap(menu, "可乐");
        // Waiting after each tap keeps the second tap from being counted before the first has
        // reached the server.
        Waits.until("可乐 in the cart", () -> Ordering.units(server, oid, 0) == 1);
        Ordering.tap(menu, "米饭");
        Waits.until("米饭 in the cart", () -> Ordering.units(server, oid, 0) == 2);
        ShoppingCarActivity cart = Ordering.cart(menu);
        // The order button is pressed only once the cart screen has drawn its lines.
        Waits.until("the cart's lines", () -> Tables.find(cart, "米饭") != null);
        cart.findViewById(R.id.bt_bottom_right).performClick(); // 下单
        // The cart count dropping to 0 is taken as the sign that the cart lines became the placed
        // order.
        Waits.until("the order placed", () -> Ordering.units(server, oid, 0) == 0);
        return oid;
    }

    /**
     * Robolectric records a started activity without launching it, so the intent is taken from the
     * shadow and the coupon screen is built from it by hand.
     */
    static CouponActivity coupons(CheckActivity check) {
        check.findViewById(R.id.check_coupon).performClick();
        return Robolectric.buildActivity(CouponActivity.class, shadowOf(check).getNextStartedActivity()).setup().get();
    }

    static void waitDue(CheckActivity check, String due) {
        // The label carries the prefix 应收：￥ with a full-width colon, so a due of 5.20 must read
        // exactly 应收：￥5.20.
        Waits.until("应收 " + due, () -> ("应收：￥" + due).equals(((TextView) check.findViewById(R.id.check_yinshoujine)).getText().toString()));
    }
}
