package net.meldarix.app.shop.printlog;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.orderdetail.History;
import net.meldarix.app.shop.printlogtask.view.PrinterLogActivity;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.PrintArea;

/**
 * J61 the print log (打印日志) from the board's drawer over the store's print jobs: two orders' kitchen tickets
 * failed on the kitchen printer (a test's own call, PrintArea.failed) beside a pre-bill the server printed
 * (as TableArea's pos/order/prePrint leaves it); one failed ticket is ignored (shop/printerror/ignorePrint),
 * the other printed again (againPrint), and the tabs 已打印 and 已忽略 then hold them
 * (shop/printerror/getPrinterDataList). Ignoring a ticket another terminal printed meanwhile, and printing
 * again one gone from the server, are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintLogTest {

    /**
     * Each test starts with a fresh ShopServerRule, so the print jobs and orders below are the
     * only ones the log can show.
     */
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void failedTicketsAreIgnoredOrPrintedAgainAndMoveTabs() {
        String bill = History.paidOrder(shop.server(), 11, 900, new Object[]{1, "牛肉面", 18, 1}).get("oid").getAsString();
        String first = History.paidOrder(shop.server(), 12, 600, new Object[]{1, "牛肉面", 18, 2}).get("oid").getAsString();
        String second = History.paidOrder(shop.server(), 13, 300, new Object[]{2, "可乐", 5, 2}).get("oid").getAsString();
        // Every edit and read of the stub store in these tests holds the server's lock.
        synchronized (shop.server()) {
            JsonObject preBill = new JsonObject();
            preBill.addProperty("id", 1);
            preBill.addProperty("shopId", 101);
            preBill.addProperty("oid", bill);
            preBill.addProperty("type", "prePrint");
            preBill.addProperty("price", "18.00");
            // 800 seconds in the past, so the pre-bill is older than the tickets failed below.
            preBill.addProperty("time", System.currentTimeMillis() / 1000 - 800);
            JsonArray jobs = new JsonArray();
            jobs.add(preBill);
            // JsonObject.add replaces any printJobs array, so this runs before PrintArea.failed
            // adds the two tickets to it.
            shop.server().store().add("printJobs", jobs);
        }
        JsonObject firstTicket = PrintArea.failed(shop.server(), 101, first, "后厨单 牛肉面 x2");
        JsonObject secondTicket = PrintArea.failed(shop.server(), 101, second, "后厨单 可乐 x2");

        PrinterLogActivity log = History.fromDrawer(R.id.tv_printer_log, PrinterLogActivity.class);
        // Newest first: the second order's ticket is listed above the first's.
        Waits.until("the failed tickets", () -> History.texts(page(log, 0), "订单号：").equals(Arrays.asList("订单号：" + second, "订单号：" + first)));

        Tables.find(page(log, 0), "忽略").performClick(); // the newest row's
        // Both the toast and the list are checked: once ignored, the row leaves the failed tab.
        Waits.until("ignored", () -> "忽略成功".equals(ShadowToast.getTextOfLatestToast())
                && History.texts(page(log, 0), "订单号：").equals(Arrays.asList("订单号：" + first)));
        // Only the first order's row is left, so this is its 补打.
        Tables.find(page(log, 0), "补打").performClick();
        Waits.until("printed again", () -> "打印成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (shop.server()) {
            // The ignored ticket ends at status 3; the reprinted one at status 2 with printTimes
            // 2.
            assertEquals(3, secondTicket.get("status").getAsInt());
            assertEquals(2, firstTicket.get("status").getAsInt());
            assertEquals(2, firstTicket.get("printTimes").getAsInt());
        }

        // rl_ed shows the printed tab, index 3 in page().
        log.findViewById(R.id.rl_ed).performClick();
        // The reprinted ticket is listed above the back-dated pre-bill; the ignored one is absent.
        Waits.until("the printed tab", () -> History.texts(page(log, 3), "订单号：").equals(Arrays.asList("订单号：" + first, "订单号：" + bill)));
        log.findViewById(R.id.rl_ignore).performClick();
        // The ignored tab holds only the second order's ticket.
        Waits.until("the ignored tab", () -> History.texts(page(log, 4), "订单号：").equals(Arrays.asList("订单号：" + second)));
    }

    @Test
    public void ignoringATicketPrintedMeanwhileAndReprintingAGoneOneAreRefused() {
        String first = History.paidOrder(shop.server(), 12, 600, new Object[]{1, "牛肉面", 18, 2}).get("oid").getAsString();
        String second = History.paidOrder(shop.server(), 13, 300, new Object[]{2, "可乐", 5, 2}).get("oid").getAsString();
        JsonObject firstTicket = PrintArea.failed(shop.server(), 101, first, "后厨单 牛肉面 x2");
        JsonObject secondTicket = PrintArea.failed(shop.server(), 101, second, "后厨单 可乐 x2");

        PrinterLogActivity log = History.fromDrawer(R.id.tv_printer_log, PrinterLogActivity.class);
        Waits.until("the failed tickets", () -> History.texts(page(log, 0), "订单号：").equals(Arrays.asList("订单号：" + second, "订单号：" + first)));
        synchronized (shop.server()) { // meanwhile another terminal printed the newest ticket again: it has not failed now
            // The same status and printTimes the reprint in the other test leaves.
            secondTicket.addProperty("status", 2);
            secondTicket.addProperty("printTimes", 2);
        }
        Tables.find(page(log, 0), "忽略").performClick(); // the newest row's
        // The server's refusal keeps the status set here, 2, rather than the ignored 3.
        Waits.until("the refusal", () -> "忽略失败".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (shop.server()) {
            assertEquals(2, secondTicket.get("status").getAsInt());
            // and the older ticket is gone from the server's print jobs
            shop.server().store().getAsJsonArray("printJobs").remove(firstTicket);
        }
        // Both rows are still on screen because the ignore was refused; buttons() returns them in
        // layout order, so index 1 is the lower row.
        buttons(page(log, 0), "补打").get(1).performClick(); // the older row's
        Waits.until("the reprint refused", () -> "打印失败".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (shop.server()) {
            assertEquals(1, shop.server().store().getAsJsonArray("printJobs").size()); // nothing printed in its place
            // The refused reprint leaves the removed ticket's status at 1, and the other ticket's
            // printTimes unchanged.
            assertEquals(1, firstTicket.get("status").getAsInt());
            assertEquals(2, secondTicket.get("printTimes").getAsInt());
        }
    }

    /** The visible views under root with this text, in order. */
    private static List<View> buttons(View root, String text) {
        List<View> out = new ArrayList<>();
        // A hidden view prunes its whole subtree, so hidden buttons inside a row are never
        // counted.
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Exact text match, collected depth-first, so the list follows layout order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(buttons(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return out;
    }

    /** The view of one of the pager's five tabs (0 失败, 1 未打印, 2 打印中, 3 已打印, 4 已忽略). */
    private static View page(PrinterLogActivity log, int tab) {
        ViewPager pager = log.findViewById(R.id.vp_package);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }
}
