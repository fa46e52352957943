/* Stand-in of the host program (not the host itself): reads and writes the numbers of dialogs and fields. */
package com.ur.host.ui;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * Reads and writes plain decimal numbers (with a point, such as "12.5") as dialogs and number
 * fields show them.
 */
public final class Numbers {

    private static final Pattern DECIMAL = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?");
    private static final int SHOWN_DECIMALS = 4;

    private Numbers() {
    }

    /** The number the text holds (surrounding blanks ignored), or null when it holds no number. */
    public static Double parse(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        return DECIMAL.matcher(trimmed).matches() ? Double.valueOf(trimmed) : null;
    }

    /** The value with at most four decimals and no trailing zeros; empty for NaN or infinity. */
    public static String format(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "";
        }
        return BigDecimal.valueOf(value).setScale(SHOWN_DECIMALS, RoundingMode.HALF_UP).stripTrailingZeros()
                .toPlainString();
    }
}
