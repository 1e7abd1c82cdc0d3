/*
 * Pure static helpers with no shared state. The null checks guard raw text, and normalize turns
 * float text into its shortest form. Every public formatter delegates to one private method that
 * parses the text as a double and prints it through a DecimalFormat pattern, falling back to the
 * input on anything it can't parse.
 */
package co.braremex.tool;

import java.text.DecimalFormat;

/**
 * Null-safe string checks, and the number formats used for coin, credit and count texts. The
 * format helpers take the plain text that String.valueOf or String.format gives, e.g. "1234.5".
 */
public class StringUtils {

    /**
     * True for null or "". Whitespace counts as text.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * True for null, "" or whitespace only.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * Null-safe equals: two nulls are equal, and "" is not equal to any other text.
     */
    public static boolean isEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Drops trailing zeros after a decimal point, so float text becomes the server's form: "12.0"
     * gives "12", "0.0" gives "0" and "2.50" gives "2.5". Other text, null included, is returned
     * as it is.
     */
    public static String normalize(String value) {
        // The pattern demands a decimal point, so whole numbers such as "100" and texts like "1e5"
        // pass through untouched.
        if (value != null && value.matches("-?\\d+\\.\\d*")) {
            // The leftmost match is the point itself, so only fraction zeros go: "100.0" gives
            // "100", not "1".
            value = value.replaceAll("\\.?0*$", "");
        }
        return value;
    }

    /**
     * Coin amount with grouping and one decimal, e.g. "1234.5" gives "1,234.5".
     */
    public static String formatCoin(String value) {
        return format(value, "#,##0.0");
    }

    /**
     * Credit amount with grouping and two decimals, e.g. "1234.50" gives "1,234.50".
     */
    public static String formatCredit(String value) {
        return format(value, "#,##0.00");
    }

    /**
     * Number with grouping and at most two decimals, trailing zeros dropped: "30.0" gives "30",
     * "1234.5" gives "1,234.5".
     */
    public static String formatNumber(String value) {
        return format(value, "#,##0.##");
    }

    /**
     * Whole count with grouping, e.g. "12.0" gives "12" and "1200.0" gives "1,200".
     */
    public static String formatCount(String value) {
        return format(value, "#,##0");
    }

    /**
     * Text that is not a number (null included) is returned unchanged.
     */
    private static String format(String value, String pattern) {
        // isEmpty returns before parsing, so null never reaches parseDouble, and "" comes back as
        // "".
        if (isEmpty(value)) {
            return value;
        }

        try {
            // DecimalFormat uses the default locale's symbols and HALF_EVEN rounding, so
            // formatCount turns "2.5" into "2" and "3.5" into "4", and some locales group with
            // '.'.
            return new DecimalFormat(pattern).format(Double.parseDouble(value));
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
