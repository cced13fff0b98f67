/*
 * Offers one null-safe, case-insensitive comparison; a null against any text gives false in either
 * order.
 */
package kd.bamp.bastax.common.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * Equal ignoring case; two nulls are equal.
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
