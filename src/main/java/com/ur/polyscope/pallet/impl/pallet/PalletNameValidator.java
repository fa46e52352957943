/*
 * Validates a pallet name entered by the user through one composite strategy made of the general
 * variable-name check and a check against the pallet name currently held by the contribution;
 * isValid and getMessage both consult that same strategy.
 */
package com.ur.polyscope.pallet.impl.pallet;

import com.ur.pallet.common.i18n.TextResource;
import com.ur.polyscope.pallet.impl.validators.OrValidator;
import com.ur.polyscope.pallet.impl.validators.VariableNameCompositeValidator;
import com.ur.swing.validation.ValidationStrategy;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.view.contribution.InternalAPI;

class PalletNameValidator implements InputValidator<String> {

    /**
     * Created once per validator in the constructor.
     */
    private final ValidationStrategy validator;

    PalletNameValidator(PalletProgramNodeContribution contribution, InternalAPI api, TextResource resources) {
        validator = new OrValidator(
                new VariableNameCompositeValidator(api, resources),
                new CurrentPalletNameValidator(contribution));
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
