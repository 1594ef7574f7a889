package net.meldarix.app.shop.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/**
 * Money and time as bills and receipts show them.
 */
@RunWith(RobolectricTestRunner.class)
public class BillFormatTest {
    /** 2024-01-02 03:04:05 in China time, in seconds. */
    private static final long TIME = 1704135845L;
    private TimeZone saved;

    @Before
    public void chinaTime() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void money() {
        assertEquals("115.00", CommonUtil.DecimalFormat(100.00 + 20 - 5));
        assertEquals("0.00", CommonUtil.DecimalFormat(0));
        assertEquals("0.30", CommonUtil.DecimalFormat(DoubleUtils.addDouble(0.1, 0.2)));
        assertEquals("1,234.50", CommonUtil.geThousands("1234.5"));
        assertEquals("55.00", DoubleUtils.getTwoSize(55.0));
        assertEquals("1.01", DoubleUtils.getTwoSize("1.005"));
        assertEquals("2.5", DoubleUtils.removeZero("2.50"));
        assertEquals("2", DoubleUtils.removeZero(2.0));
        assertEquals(12.35, CommonUtil.getMathRound1(12.345, 2), 0);
    }

    @Test
    public void time() {
        assertEquals("2024-01-02 03:04:05", CommonUtil.getYearMonthDayHMS("" + TIME));
        assertEquals("2024-01-02 03:04", CommonUtil.getYearDayHourMinbyTime("" + TIME));
        assertEquals("03:04", CommonUtil.getHourMinbyTime("" + TIME));
        assertEquals("2024/01/02 03:04:05", CommonUtil.getTimes("" + TIME, "yyyy/MM/dd HH:mm:ss"));
        assertEquals("2024-01-02", CommonUtil.getYearDayByTime(TIME));
        assertEquals(TIME, (long) CommonUtil.getLongTimeByString("2024-01-0203:04:05"));
        assertEquals(TIME - 3 * 3600 - 4 * 60 - 5, CommonUtil.getAm0Bytime(TIME));
        assertEquals("", CommonUtil.toDateString(""));
    }
}
