/*
 * Sells in the retail shop (103) by bar code. cart() opens SellShopCarActivity from the sell home,
 * scan() hands a generated picture to the camera view, and type() fills et_barcode and taps 确定.
 * The first test places two goods, then checks the order stored on the server and the checkout's
 * 应收. The second test checks the refusals for an empty basket and for goods short of stock.
 * cart(), type() and rows() are package-level so PendOrderTest can reuse them.
 */
package net.meldarix.app.shop.prepaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.checktask.CheckActivity;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.ordertask.Ordering;
import net.meldarix.app.shop.sellmode.SellMainActivity;
import net.meldarix.app.shop.sellmode.SellShopCarActivity;
import net.meldarix.app.shop.tabletask.Tables;
import net.zxing.view.QRCodeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J46: the retail shop sells by bar code (camera or typed), places the basket and goes on to checkout. */
@RunWith(RobolectricTestRunner.class)
public class RetailTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void scannedAndTypedGoodsArePlacedAndGoOnToCheckout() throws Exception {
        SellShopCarActivity cart = cart(Retail.home());
        scan(cart, "6901000000011"); // 矿泉水
        Waits.until("矿泉水", () -> rows(cart) == 1);
        type(cart, "6901000000028"); // 方便面
        Waits.until("方便面", () -> rows(cart) == 2);
        type(cart, "6901999999999");
        Waits.until("the refusal", () -> "没有找到该商品！".equals(ShadowToast.getTextOfLatestToast()));
        // The unknown code leaves the basket at two rows.
        assertEquals(2, rows(cart));

        cart.findViewById(R.id.btn_check).performClick();
        Waits.until("the checkout", () -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(CheckActivity.class.getName(), next.getComponent().getClassName());
        // The placed order travels as a serializable Order extra, and its oid is used to find the
        // server's copy.
        String oid = ((Order) next.getSerializableExtra("order")).getOid();
        JsonObject order = Tables.order(shop.server(), oid);
        // The order belongs to 103, the shop Retail.home selects.
        assertEquals(103, order.get("shopId").getAsInt());
        assertEquals(2, order.getAsJsonArray("lines").size());

        CheckActivity check = Robolectric.buildActivity(CheckActivity.class, next).setup().get();
        // The total of the two goods, 6.50, reaches the checkout.
        Waits.until("应收：￥6.50", () -> "应收：￥6.50".equals(((TextView) check.findViewById(R.id.check_yinshoujine)).getText().toString()));
    }

    @Test
    public void goodsShortOfStockAreNotPlaced() {
        SellShopCarActivity cart = cart(Retail.home());
        // With nothing in the basket, btn_check stops at a toast before any order is made.
        cart.findViewById(R.id.btn_check).performClick();
        Waits.until("the empty basket", () -> "请先选择商品".equals(ShadowToast.getTextOfLatestToast()));
        type(cart, "6901000000035"); // 纸巾, 2 in stock
        Waits.until("纸巾", () -> rows(cart) == 1);
        // A repeated code raises row 0's count instead of adding a row, which units() reads.
        type(cart, "6901000000035");
        Waits.until("two 纸巾", () -> units(cart) == 2);
        type(cart, "6901000000035");
        Waits.until("three 纸巾", () -> units(cart) == 3);
        // Counts the store's orders before the attempt (0 when there are none yet), to prove the
        // refused placement stores nothing.
        int orders = shop.server().store().has("orders") ? shop.server().store().getAsJsonArray("orders").size() : 0;
        cart.findViewById(R.id.btn_check).performClick();
        // Three 纸巾 are more than the 2 in stock, so placing fails with 下单失败.
        Waits.until("the refusal", () -> "下单失败".equals(ShadowToast.getTextOfLatestToast()));
        // No checkout screen is started after the refusal.
        assertNull(shadowOf(cart).getNextStartedActivity());
        assertEquals(orders, shop.server().store().has("orders") ? shop.server().store().getAsJsonArray("orders").size() : 0);
    }

    static SellShopCarActivity cart(SellMainActivity home) {
        home.findViewById(R.id.tv_buy).performClick();
        return Robolectric.buildActivity(SellShopCarActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    static void scan(SellShopCarActivity cart, String code) throws Exception {
        android.graphics.Bitmap picture = Ordering.picture(code);
        // decodePicture is retried until it returns non-null, which the wait takes as the camera
        // having read the code.
        Waits.until("the camera", () -> ((QRCodeView) cart.findViewById(R.id.zx_qr_view)).decodePicture(picture) != null);
    }

    /** Types a bar code in the field hinted 请输入条码 and taps 确定 (btn_submit). */
    static void type(SellShopCarActivity cart, String code) {
        EditText field = cart.findViewById(R.id.et_barcode);
        // Asserting the hint pins the lookup to the field the user sees as 请输入条码.
        assertEquals("请输入条码", field.getHint().toString());
        field.setText(code);
        // The button is found by its text, 确定.
        Ordering.tap(cart, "确定");
    }

    static int rows(SellShopCarActivity cart) {
        return ((ListView) cart.findViewById(R.id.rv_good)).getAdapter().getCount();
    }

    static double units(SellShopCarActivity cart) {
        // Casts row 0 to Good and reads only that row, so callers use it while the basket holds a
        // single good.
        return ((Good) ((ListView) cart.findViewById(R.id.rv_good)).getAdapter().getItem(0)).getOrderNum();
    }
}
