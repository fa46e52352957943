/*
 * Checks that a height lies in the range 0 to 1E6, is greater than zero and has at most two
 * decimal places. A failed range check is remembered in a flag, so the getMessage call that
 * follows can return the range message instead of the two-decimals message.
 */
package com.ur.polyscope.pallet.impl.validators;

import com.ur.pallet.common.i18n.TextResource;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.domain.validation.DoubleRangeValidator;

public class HeightValidator implements InputValidator<Double> {

    private final TextResource textResource;
    /**
     * isValid sets this on a range failure and getMessage clears it, so getMessage only picks the
     * range message if it follows that failing isValid call.
     */
    private boolean rangeInvalid = false;

    private DoubleRangeValidator doubleRangeValidator = new DoubleRangeValidator(0.0, 1E6);

    public HeightValidator(TextResource textResource) {
        this.textResource = textResource;
    }

    @Override
    public boolean isValid(Double value) {

        boolean valid;
        if (!doubleRangeValidator.isValid(value)){
            valid = false;
            rangeInvalid = true;
        } else {
            //This code gets the number of decimals
            String s = Double.toString(Math.abs(value));
            int dotIndex = s.indexOf('.');
            // Example: 12.5 prints as "12.5", the dot is at index 2 and the length is 4, so 4 - 2
            // - 1 gives 1 decimal. The value 5 prints as "5.0", which also counts as one decimal.
            int decimalCount = s.length() - dotIndex - 1;
            valid = decimalCount < 3 && value > 0;
        }

        return valid;
    }

    @Override
    public String getMessage(Double value) {
        if (rangeInvalid) {
            rangeInvalid = false;
            return doubleRangeValidator.getMessage(value);
        }
        return textResource.maxTwoDecimals();
    }
}
