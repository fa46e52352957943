/*
 * Combines two strategies so that input passes when either one accepts it.
 */
package com.ur.polyscope.pallet.impl.validators;

import com.ur.swing.validation.ValidationStrategy;

public class OrValidator implements ValidationStrategy {

    private final ValidationStrategy val1;
    private final ValidationStrategy val2;

    public OrValidator(ValidationStrategy val1, ValidationStrategy val2) {
        this.val1 = val1;
        this.val2 = val2;
    }


    @Override
    public boolean isValid(String uncheckedString) {
        // The check short-circuits, so val2 is not consulted when val1 already accepts.
        return val1.isValid(uncheckedString) || val2.isValid(uncheckedString);
    }

    @Override
    public String getErrorMessage(String uncheckedString) {
        // Reaching this point means both strategies rejected the input, but only val1's message is
        // reported.
        return val1.getErrorMessage(uncheckedString);
    }
}
