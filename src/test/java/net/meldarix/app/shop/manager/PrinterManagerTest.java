/*
 * Prints a member recharge slip through PrinterManager on stub printers chosen by the manufacturer
 * set with ShadowBuild. The setup binds the woyou service intent to a stub that records printed
 * text and clears the two static lists the UPOS and LatticePrinter stubs append lines to.
 * printSlip sets the manufacturer, builds the manager, lets the binding complete and prints. One
 * test checks that each known manufacturer reaches its own printer and an unknown one reaches
 * none. The other checks one UPOS copy line by line and that a second copy repeats it apart from
 * the print time.
 */
package net.meldarix.app.shop.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.collection.SimpleArrayMap;

import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.printer.SDPrinter;
import net.meldarix.app.shop.utils.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.weipass.pos.sdk.LatticePrinter;
import woyou.aidlservice.jiuiv5.WoyouPrinterService;

/**
 * J60: receipts on the terminal's built-in printer. PrinterManager lays a receipt out on the driver
 * SDPrinter picks for the device (UPOS, Sunmi's woyou service, WeiPOS; none elsewhere); here the
 * member recharge slip of J58.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterManagerTest {

    /**
     * The separator line the slip expects between its sections.
     */
    private static final String DASHES = "--------------------------------";

    /**
     * A plain Activity is enough as the Context PrinterManager needs.
     */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    private final WoyouPrinterService sunmi = new WoyouPrinterService();
    /**
     * A static list in the UPOS stub; it outlives each test, so printers clears it.
     */
    private final List<String> ums = com.dorsaza.upos.sdk.printer.PrinterManager.printed;

    @Before
    public void printers() {
        // Makes bindService for the woyou intent connect to the stub service, whose printed list
        // records the text sent to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("woyou.aidlservice.jiuiv5.IWoyouService").setPackage("woyou.aidlservice.jiuiv5"),
                new ComponentName("woyou.aidlservice.jiuiv5", "PrinterService"), sunmi);
        ums.clear();
        LatticePrinter.PRINTED.clear();
    }

    private SimpleArrayMap<String, String> slip() {
        SimpleArrayMap<String, String> values = new SimpleArrayMap<String, String>();
        // Every key the recharge layout reads; rechargeTime is passed raw and formatted by
        // CommonUtil on the slip.
        String[][] fields = {{"shopName", "味道小馆"}, {"rechargeTime", "1767225600"}, {"operateAmount", "100.00"},
                {"rechargeAmount", "100.00"}, {"operateGiftAmount", "20.00"}, {"operatePoint", "10"}, {"payType", "现金"},
                {"memberName", "李四"}, {"memberMobile", "13900000002"}, {"totalAmount", "320.00"}, {"point", "60"}};
        for (String[] field : fields) {
            values.put(field[0], field[1]);
        }
        return values;
    }

    /** Prints the slip on the device set with ShadowBuild, once the printer service is bound. */
    private void printSlip(String manufacturer, int copies) {
        ShadowBuild.setManufacturer(manufacturer);
        PrinterManager printer = new PrinterManager(screen);
        // Runs the main looper so the service connection completes before printing starts.
        shadowOf(Looper.getMainLooper()).idle();
        printer.printerAddMemberRecord(slip(), copies);
    }

    @Test
    public void eachTerminalPrintsOnItsOwnPrinterAndOthersPrintNothing() {
        printSlip("SUNMI", 1);
        Waits.until("the Sunmi printer", () -> sunmi.printed.contains("储值凭证"));
        printSlip("UMS", 1);
        Waits.until("the UPOS printer", () -> ums.contains("    储值凭证"));
        printSlip("WANGPOS", 1);
        Waits.until("the WeiPOS printer", () -> LatticePrinter.PRINTED.contains("    储值凭证"));
        assertTrue(sunmi.printed.contains("支付金额：          100.00"));
        // One UPOS copy of this slip is 21 lines.
        assertEquals(21, ums.size());

        ShadowBuild.setManufacturer("Google");
        // For a manufacturer with no matching driver, SDPrinter gives no printer at all.
        assertNull(SDPrinter.getSDPrinter(screen));
        int others = sunmi.printed.size() + LatticePrinter.PRINTED.size();
        printSlip("Google", 1);
        printSlip("UMS", 1); // a later job on the same print thread shows the one before is done
        // 42 lines are two UPOS copies of 21, so both UMS jobs finished and the
        // unknown-manufacturer job before them has run too.
        Waits.until("the UPOS printer", () -> ums.size() == 42);
        // The other two printers got nothing from the unknown-manufacturer job.
        assertEquals(others, sunmi.printed.size() + LatticePrinter.PRINTED.size());
    }

    @Test
    public void rechargeSlipIsLaidOutOnTheLineWidthOnceACopy() {
        printSlip("UMS", 2);
        Waits.until("two copies", () -> ums.size() == 42);
        List<String> copy = new ArrayList<String>(ums.subList(0, 21));
        assertEquals(Arrays.asList("    味道小馆", "    储值凭证", "储值时间：" + CommonUtil.getYearMonthDayHMS("1767225600"), DASHES,
                "支付金额：          100.00", "储值金额：          100.00", "赠送金额：          20.00", "赠送积分：          10",
                "支付方式：          现金", DASHES, "会员姓名：          李四", "会员手机：          13900000002",
                "储值余额：          320.00", "积分余额：          60", DASHES, "            系统信息"), copy.subList(0, 16));
        // The print-time line is checked only by its prefix, since its value comes from the clock.
        assertTrue(copy.get(16).startsWith("打单时间：20"));
        assertEquals(Arrays.asList("客户签名：", DASHES, "", ""), copy.subList(17, 21));
        List<String> second = new ArrayList<String>(ums.subList(21, 42));
        // Index 16 is the print-time line in each copy; it is dropped from both because the two
        // copies may differ there.
        second.remove(16);
        copy.remove(16);
        assertEquals(copy, second);
    }
}
