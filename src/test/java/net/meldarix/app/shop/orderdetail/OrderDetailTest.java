/*
 * Tests the detail screen reached from the order list's 详情 button, using orders seeded straight
 * into the stub server's store. The first test walks the three ViewPager tabs in turn: details,
 * print log with a reprint, and operation log. It then prints the order detail. The second test
 * refunds a rights-card order twice: first while the stub provider still holds the refund, then
 * after HistoryArea.allowRefund. Assertions on store objects are made under the server's lock,
 * because the stub server changes those same JsonObjects while serving the app's requests.
 */
package net.meldarix.app.shop.orderdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.prepaidmodeordertask.view.PrepaidModeOrderActivity;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stub.server.HistoryArea;
import stub.server.PrintArea;

/**
 * J48 an order's detail from the order list's 详情: the details tab (pos/order/getHistoryOrderDetail, with
 * the status from shop/Orderstatistics/orderDetailData), the print log tab with the order's failed kitchen
 * ticket reprinted (shop/printerror/againPrint), the operation log, and 打印 (shop/Statistics/printOrderDetail,
 * as this terminal has no printer of its own). A rights card (权益卡, typeKey 6) paid with 支付宝 is refunded
 * in full by 反结账 (Api/Order/scanPayOrderRefund): pending at the provider until it takes the refund.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

    /**
     * A fresh stub server per test, so each test's single seeded order is the only one in the
     * list.
     */
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void detailShowsTheOrderItsPrintJobsAndLogAndPrintsAgain() {
        // Order on table 12 created 60 s ago; its lines total 18×1 + 5×2 = 28, which is the 28.00
        // checked below.
        JsonObject order = History.paidOrder(shop.server(), 12, 60, new Object[]{1, "牛肉面", 18, 1}, new Object[]{2, "可乐", 5, 2});
        String oid = order.get("oid").getAsString();
        // The returned ticket is the live store entry, so the server's updates to it after the
        // reprint are visible here.
        JsonObject ticket = PrintArea.failed(shop.server(), 101, oid, "后厨单 牛肉面 x1");

        PrepaidModeOrderActivity list = History.fromDrawer(R.id.tv_order, PrepaidModeOrderActivity.class);
        // The list loads asynchronously, so the test waits for exactly the one seeded row.
        Waits.until("the order", () -> OrderListTest.rows(list).size() == 1);
        // The list shows the failed print state once, for the single failed ticket.
        assertEquals(Arrays.asList("打印失败"), History.texts(list.getWindow().getDecorView(), "打印失败"));
        list.findViewById(R.id.btn_query_order_detail).performClick();
        // Builds the detail screen from the intent the list started, as the app would open it.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, Waits.nextScreen(list)).setup().get();
        View root = detail.getWindow().getDecorView();
        // Waits for both the status text and the order number, so the details request and the
        // status request have both come back.
        Waits.until("the details", () -> History.texts(root, "订单状态：已结账").size() == 1
                && Tables.find(root, "订单号：" + oid) != null);
        assertNotNull(Tables.find(root, "28.00")); // 实收
        assertNotNull(Tables.find(root, "可乐"));

        ViewPager pages = detail.findViewById(R.id.vp);
        // Page 1 holds the print log and page 2 the operation log.
        pages.setCurrentItem(1);
        Waits.until("the print log", () -> Tables.find(root, "打印失败") != null);
        // The print row must be expanded before its 重打 button exists in the view tree.
        detail.findViewById(R.id.ll_content).performClick(); // the row opens to its buttons
        Waits.until("the row's buttons", () -> Tables.find(root, "重打") != null);
        Tables.find(root, "重打").performClick();
        Waits.until("the reprint", () -> "请求发送成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (shop.server()) {
            // The reprint raises printTimes to 2 and sets status 2, which the reloaded log then
            // shows as 已打印.
            assertEquals(2, ticket.get("status").getAsInt());
            assertEquals(2, ticket.get("printTimes").getAsInt());
        }
        Waits.until("the reloaded print log", () -> Tables.find(root, "已打印") != null);

        pages.setCurrentItem(2);
        Waits.until("the operation log", () -> Tables.find(root, "开台") != null && Tables.find(root, "结账") != null);

        detail.findViewById(R.id.print_iv).performClick();
        Waits.until("the print", () -> "打印成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (shop.server()) {
            boolean printed = false;
            for (JsonElement job : shop.server().store().getAsJsonArray("printJobs")) {
                // The |= keeps printed true once any orderDetail job for this oid is found among
                // all print jobs.
                printed |= job.getAsJsonObject().get("oid").getAsString().equals(oid)
                        && job.getAsJsonObject().get("type").getAsString().equals("orderDetail");
            }
            assertTrue(printed);
        }
    }

    @Test
    public void rightsCardRefundStaysPendingUntilTheProviderTakesIt() {
        // One line at 99×1, so a full refund is 99.
        JsonObject order = History.paidOrder(shop.server(), 12, 60, new Object[]{1, "年卡权益", 99, 1});
        String oid = order.get("oid").getAsString();
        // The order is changed under the lock, because the server may be reading it for the app at
        // the same time.
        synchronized (shop.server()) { // a rights card (权益卡) bought and paid with 支付宝
            order.addProperty("typeKey", 6);
            JsonObject alipay = order.getAsJsonArray("payments").get(0).getAsJsonObject();
            alipay.addProperty("paymentId", 4);
            alipay.addProperty("name", "支付宝");
        }

        PrepaidModeOrderActivity list = History.fromDrawer(R.id.tv_order, PrepaidModeOrderActivity.class);
        Waits.until("the order", () -> OrderListTest.rows(list).size() == 1);
        list.findViewById(R.id.btn_query_order_detail).performClick();
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, Waits.nextScreen(list)).setup().get();
        View revert = detail.findViewById(R.id.revert);
        // Waits until the revert button appears and one 支付宝 payment text is shown, so the detail
        // has loaded the altered order.
        Waits.until("the paid card order", () -> revert.getVisibility() == View.VISIBLE
                && History.texts(detail.getWindow().getDecorView(), "支付宝").size() == 1);
        revert.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm).performClick();
        // The first attempt fails while the provider holds the refund. The order keeps its
        // payTime, gets no refundPrice, and the dialog stays open for a retry.
        Waits.until("the provider's answer", () -> "反结账失败：退款待支付渠道确认".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (shop.server()) {
            assertTrue(order.has("payTime"));
            assertFalse(order.has("refundPrice"));
        }
        assertTrue(confirm.isShowing());

        // Lets the stub provider take the refund, so the second press on the same dialog's confirm
        // succeeds.
        HistoryArea.allowRefund(shop.server(), oid);
        confirm.findViewById(R.id.confirm).performClick();
        Waits.until("the refund", () -> "反结账成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (shop.server()) {
            // After the refund, payTime is removed and refundPrice is 99, the full price.
            assertFalse(order.has("payTime"));
            assertEquals(99, order.get("refundPrice").getAsInt());
        }
        assertFalse(confirm.isShowing());
        // Once the order is reloaded, revert is hidden, so the refund cannot be started twice.
        Waits.until("the reloaded order", () -> revert.getVisibility() == View.GONE);
    }
}
