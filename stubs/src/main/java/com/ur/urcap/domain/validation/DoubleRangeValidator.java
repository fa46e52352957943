/* Stand-in of the host program (not the host itself): validator of a number within a closed range. */
package com.ur.urcap.domain.validation;

/**
 * Accepts numbers from min to max, both included.
 */
public class DoubleRangeValidator {

    private final double min;
    private final double max;

    public DoubleRangeValidator(double min, double max) {
        this.min = min;
        this.max = max;
    }

    /**
     * @return true when value is not null and lies from min to max
     */
    public boolean isValid(Double value) {
        return value != null && value >= min && value <= max;
    }

    public String getMessage(Double value) {
        return "Value " + value + " is not in the range " + format(min) + " to " + format(max);
    }

    private static String format(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
    }
}
