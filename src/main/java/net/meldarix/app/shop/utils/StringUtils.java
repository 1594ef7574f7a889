package net.meldarix.app.shop.utils;

import android.text.Editable;

/**
 * Keeps a typed dish quantity valid while it is entered.
 */
public class StringUtils {

    /**
     * Rewrites the typed quantity in place and returns its value (0 when empty): packages and goods
     * that are not weighed (type other than 1) take whole numbers, weighed goods up to two decimals,
     * no leading zeros, and a value above max (when given) becomes max.
     */
    public static Double formatNum(Editable editable, int isPackage, int type, Double max) {
        String text = editable.toString();
        // isPackage 1 forces whole numbers, even for weighed goods.
        boolean decimals = isPackage != 1 && type == 1;
        StringBuilder sb = new StringBuilder();
        boolean point = false;
        for (char c : text.toCharArray()) {
            if (c >= '0' && c <= '9') {
                sb.append(c);
            } else if (c == '.' && decimals && !point) {
                point = true;
                // A leading point becomes "0.", so ".5" reads 0.5.
                sb.append(sb.length() == 0 ? "0." : ".");
            } else if (c == '.' && !decimals) {
                break; // a whole number shown as "1.0" is 1
            }
        }
        String fixed = sb.toString();
        int dot = fixed.indexOf('.');
        // Extra decimals are cut, not rounded: "1.239" becomes "1.23".
        if (dot >= 0 && fixed.length() - dot - 1 > 2) {
            fixed = fixed.substring(0, dot + 3);
        }
        // Leading zeros go, but a lone "0" and "0.x" stay: "007" becomes "7".
        while (fixed.length() > 1 && fixed.charAt(0) == '0' && fixed.charAt(1) != '.') {
            fixed = fixed.substring(1);
        }
        double value = fixed.isEmpty() ? 0 : Double.parseDouble(fixed);
        if (max != null && value > max) {
            value = max;
            // The text shows max without trailing zeros: max 5.0 shows "5".
            fixed = DoubleUtils.removeZero(max);
        }
        // replace notifies text watchers, so writing only on change stops a watcher that calls
        // this from looping.
        if (!fixed.equals(text)) {
            editable.replace(0, editable.length(), fixed);
        }
        return value;
    }
}
