/*
 * Builder that parses the amount with BigDecimal, reads the integer part digit group by digit
 * group into voice tokens, then adds the fractional digits one by one and the unit.
 */
package com.renmenex.thor.soundpoolutils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns an amount into the voice tokens read out for it, the Chinese way: digits "0".."9", the
 * units "拾" "佰" "仟" "万" "亿", "." for the point, then the unit given (e.g. "元").
 * For example "1005.50" with unit "元" gives [1, 仟, 0, 5, ., 5, 元] and "12" gives [拾, 2, 元].
 */
public class NumberTurnToHz {
    private static final String[] DIGIT_UNITS = {"", "拾", "佰", "仟"};

    private final List<String> hz;

    private NumberTurnToHz(List<String> hz) {
        this.hz = hz;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The tokens; a new mutable list, so callers may add prefixes.
     */
    public List<String> getHz() {
        return hz;
    }

    public static class Builder {
        private String number;
        private String unit;

        public Builder setNumber(String number) {
            this.number = number;
            return this;
        }

        public Builder setUnit(String unit) {
            this.unit = unit;
            return this;
        }

        public NumberTurnToHz build() {
            List<String> tokens = new ArrayList<>();
            String plain = null;
            try {
                // abs drops the sign and stripTrailingZeros drops redundant zeros, so "-12.50" is
                // read as "12.5" and "12.00" as "12". A null or unparsable number is caught,
                // leaving only the unit token.
                plain = new BigDecimal(number.trim()).abs().stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (plain != null) {
                int point = plain.indexOf('.');
                String integer = point < 0 ? plain : plain.substring(0, point);
                readInteger(integer, tokens);
                if (point >= 0) {
                    tokens.add(".");
                    for (char c : plain.substring(point + 1).toCharArray()) {
                        tokens.add(String.valueOf(c));
                    }
                }
            }
            if (unit != null && unit.length() > 0) {
                tokens.add(unit);
            }
            return new NumberTurnToHz(tokens);
        }

        /**
         * Reads the integer part in groups of four digits (万, 亿); zeros inside are read once,
         * a leading "1拾" is read as "拾".
         */
        private static void readInteger(String integer, List<String> tokens) {
            // Leading zeros are removed first, so "0.5" reads its integer part as the single token
            // "0".
            integer = integer.replaceFirst("^0+", "");
            if (integer.isEmpty()) {
                tokens.add("0");
                return;
            }
            // Splits into four-digit groups from the right; for example "100005" gives 2 groups,
            // "10" and "0005", and firstLength 2.
            int groupCount = (integer.length() + 3) / 4;
            int firstLength = integer.length() - (groupCount - 1) * 4;
            boolean needZero = false;
            for (int g = groupCount - 1; g >= 0; g--) {
                int end = integer.length() - g * 4;
                String group = integer.substring(Math.max(0, end - 4), end);
                // An all-zero group adds no tokens and no 万/亿; it only asks for one "0" before the
                // next non-zero group. Example: "100000000" gives [1, 亿], because the zeros at the
                // end are never followed by another group.
                if (Integer.parseInt(group) == 0) {
                    needZero = !tokens.isEmpty();
                    continue;
                }
                // A group after a non-empty one that starts with 0 needs a spoken zero; "100005"
                // reads [1, 拾, 万, 0, 5] before the leading-ten rule.
                if (!tokens.isEmpty() && group.charAt(0) == '0') {
                    needZero = true;
                }
                if (needZero) {
                    tokens.add("0");
                    needZero = false;
                }
                boolean zeroPending = false;
                boolean read = false;
                for (int i = 0; i < group.length(); i++) {
                    int d = group.charAt(i) - '0';
                    int position = group.length() - 1 - i;
                    if (d == 0) {
                        // A zero counts only after a digit has been read within this group, and
                        // one token covers any run of zeros; trailing zeros in a group are never
                        // read, so "10" gives just [1, 拾].
                        zeroPending = read;
                        continue;
                    }
                    if (zeroPending) {
                        tokens.add("0");
                        zeroPending = false;
                    }
                    tokens.add(String.valueOf(d));
                    if (position > 0) {
                        tokens.add(DIGIT_UNITS[position]);
                    }
                    read = true;
                }
                if (g > 0) {
                    // Odd group indexes get 万 and even ones get 亿, counting groups from the right
                    // starting at 0.
                    tokens.add(g % 2 == 1 ? "万" : "亿");
                }
            }
            // When the highest group has exactly two digits and starts with 1, the leading "1" is
            // dropped, so "12" reads [拾, 2] and "100005" reads [拾, 万, 0, 5].
            if (firstLength == 2 && tokens.size() > 1 && "1".equals(tokens.get(0)) && "拾".equals(tokens.get(1))) {
                tokens.remove(0);
            }
        }
    }
}
