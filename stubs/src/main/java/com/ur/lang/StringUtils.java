/* Stand-in of the host program (not the host itself): small string helpers. */
package com.ur.lang;

/**
 * Small string helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @return true for null and for the empty string
     */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
