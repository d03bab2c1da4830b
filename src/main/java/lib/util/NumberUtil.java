package lib.util;

import java.text.DecimalFormat;

/**
 * Number formatting with DecimalFormat patterns such as "0" or "0.00".
 */
public class NumberUtil {

    public static String format(double value, String pattern) {
        return new DecimalFormat(pattern).format(value);
    }
}
