/*
 * Tests the order list opened from the board's drawer and its search dialog. Three paid orders are
 * seeded 7 days ago, 60 s ago and now. The unfiltered list must show all three, newest first, with
 * their totals. Confirming the search dialog with its default day and then with an order number
 * must narrow the rows, which are read through rows.
 */
package net.meldarix.app.shop.orderdetail;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.prepaidmodeordertask.view.PrepaidModeOrderActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * J47 the order list (订单) from the board's drawer: every order of the shop, then the search dialog's day
 * (today) and order number narrow it (shop/Orderstatistics/orderData). The paid orders are put into the
 * store as checkout leaves them (History.paidOrder).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    /**
     * Fresh stub server per test, so exactly the three seeded orders are listed.
     */
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void listsTheShopsOrdersAndTheSearchNarrowsByDayAndNumber() {
        JsonObject lastWeek = History.paidOrder(shop.server(), 11, 7 * 86400, new Object[]{1, "牛肉面", 18, 2});
        JsonObject noon = History.paidOrder(shop.server(), 12, 60, new Object[]{1, "牛肉面", 18, 1}, new Object[]{2, "可乐", 5, 2});
        // Totals: now 5×1 = 5, noon 18 + 5×2 = 28, lastWeek 18×2 = 36, listed in that order.
        JsonObject now = History.paidOrder(shop.server(), 13, 0, new Object[]{2, "可乐", 5, 1});

        PrepaidModeOrderActivity list = History.fromDrawer(R.id.tv_order, PrepaidModeOrderActivity.class);
        Waits.until("the orders", () -> rows(list).size() == 3);
        // Rows come in layout order, so this asserts newest-first sorting by createTime.
        assertEquals(Arrays.asList("订单号：" + now.get("oid").getAsString(), "订单号：" + noon.get("oid").getAsString(),
                "订单号：" + lastWeek.get("oid").getAsString()), rows(list));
        assertEquals(Arrays.asList("实收金额：¥5.00", "实收金额：¥28.00", "实收金额：¥36.00"), History.texts(list.getWindow().getDecorView(), "实收金额"));
        assertEquals("订单状态：已结账", History.texts(list.getWindow().getDecorView(), "订单状态").get(0));

        list.findViewById(R.id.titleView).findViewById(R.id.ll_image_2).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        // Confirming without changes keeps today's date, which drops the order from 7 days ago and
        // leaves 2 rows.
        search.findViewById(R.id.confirm).performClick(); // the day shown: today
        Waits.until("today's orders", () -> rows(list).size() == 2);

        // Reopens the search and keeps using the same dialog reference from the first opening.
        list.findViewById(R.id.titleView).findViewById(R.id.ll_image_2).performClick();
        ((EditText) search.findViewById(R.id.et_order_num)).setText(noon.get("oid").getAsString().substring(0, 12));
        // The number typed is only the first 12 characters of noon's oid, which begins with 2026
        // followed by table 12, so it differs from the table-13 order's number.
        search.findViewById(R.id.confirm).performClick();
        Waits.until("the searched order", () -> rows(list).equals(Arrays.asList("订单号：" + noon.get("oid").getAsString())));
    }

    /**
     * Order-number texts in layout order, used here and in OrderDetailTest to count and compare
     * rows.
     */
    static List<String> rows(PrepaidModeOrderActivity list) {
        return History.texts(list.getWindow().getDecorView(), "订单号：");
    }
}
