/*
 * Validates a counter variable name entered by the user by delegating to one composite strategy
 * built from a general variable-name check and a check against the pallet's current counting
 * variable name; isValid and getMessage both consult that same strategy.
 */
package com.ur.polyscope.pallet.impl.pallet;

import com.ur.pallet.common.i18n.TextResource;
import com.ur.polyscope.pallet.impl.validators.OrValidator;
import com.ur.polyscope.pallet.impl.validators.VariableNameCompositeValidator;
import com.ur.swing.validation.ValidationStrategy;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.view.contribution.InternalAPI;

class CounterNameValidator implements InputValidator<String> {

    /**
     * Built once in the constructor and shared by both methods.
     */
    private final ValidationStrategy validator;

    CounterNameValidator(PalletProgramNodeContribution contribution, InternalAPI api, TextResource resources) {
        validator = new OrValidator(
                new VariableNameCompositeValidator(api, resources),
                new CurrentCountNameValidator(contribution));
    }

    @Override
    public boolean isValid(String s) {
        return validator.isValid(s);
    }

    @Override
    public String getMessage(String s) {
        return validator.getErrorMessage(s);
    }
}
