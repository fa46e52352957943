/* Stand-in of the host program (not the host itself): comparison of doubles within a tolerance. */
package com.ur.lang;

/**
 * Compares floating point values within a tolerance.
 */
public final class EqualsUtil {

    private EqualsUtil() {
    }

    /**
     * @return true when a and b differ by at most epsilon (NaN is never equal)
     */
    public static boolean equals(double a, double b, double epsilon) {
        return a == b || Math.abs(a - b) <= epsilon;
    }
}
