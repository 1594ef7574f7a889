package net.meldarix.app.shop.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic for prices and quantities, so that steps such as 0.1 + 0.2 give 0.3 and not
 * the binary floating-point neighbour.
 */
public class DoubleUtils {

    public static double addDouble(double a, double b) {
        // BigDecimal.valueOf uses the double's shortest decimal text, so 0.1 stays 0.1; new
        // BigDecimal(0.1) would carry the binary error.
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double subDouble(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double mul(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }

    /** Product of two numeric strings; an empty or unreadable one counts as 0. */
    public static double mul(String a, String b) {
        // A bad string parses as 0, so the product is 0 rather than an exception.
        return parse(a).multiply(parse(b)).doubleValue();
    }

    /** Without trailing zeros: "2.50" gives "2.5", 2.0 gives "2"; text that is no number is returned as it is. */
    public static String removeZero(String value) {
        try {
            // A null value is caught here too and comes back as null.
            return new BigDecimal(value.trim()).stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            return value;
        }
    }

    public static String removeZero(double value) {
        // toPlainString keeps 100.0 as "100"; toString would give "1E+2" after stripping zeros.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /** Two decimals, half up: 55 gives "55.00", 1.005 gives "1.01". */
    public static String getTwoSize(String value) {
        // Unlike removeZero, text that is no number throws NumberFormatException, and null throws
        // NullPointerException.
        return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String getTwoSize(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal parse(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }
}
