/* Stand-in of the host program (not the host itself): the host's standard text validators. */
package com.ur.swing.validation;

import com.ur.host.ui.Numbers;
import com.ur.swing.units.UnitConverter;

/**
 * The host's standard validators.
 */
public final class ValidationFactory {

    private ValidationFactory() {
    }

    /** Refuses null and blank text; it has no message of its own (the message is empty). */
    public static ValidationStrategy getCannotBeEmptyValidatorNoErrorMessage() {
        return new ValidationStrategy() {
            @Override
            public boolean isValid(String text) {
                return text != null && !text.trim().isEmpty();
            }

            @Override
            public String getErrorMessage(String text) {
                return "";
            }
        };
    }

    /**
     * Accepts a number whose value, converted by the converter, lies from min to max (both
     * included).
     */
    public static ValidationStrategy getRangeValidator(double min, double max, UnitConverter converter) {
        return new ValidationStrategy() {
            @Override
            public boolean isValid(String text) {
                Double typed = Numbers.parse(text);
                if (typed == null) {
                    return false;
                }
                double value = converter.convert(typed);
                return value >= min && value <= max;
            }

            @Override
            public String getErrorMessage(String text) {
                return "Enter a number from " + Numbers.format(min) + " to " + Numbers.format(max) + " "
                        + converter.getSymbol();
            }
        };
    }
}
