/*
 * Accepts a name only when it equals the counting variable name currently held by the pallet
 * contribution, so an unchanged name passes.
 */
package com.ur.polyscope.pallet.impl.pallet;

import com.ur.swing.validation.ValidationStrategy;

class CurrentCountNameValidator implements ValidationStrategy {

    private PalletProgramNodeContribution palletProgramNodeContribution;

    public CurrentCountNameValidator(PalletProgramNodeContribution palletProgramNodeContribution) {
        this.palletProgramNodeContribution = palletProgramNodeContribution;
    }

    @Override
    public boolean isValid(String uncheckedString) {
        // The name is read on every call, so later renames are seen; a null input throws.
        return uncheckedString.equals(palletProgramNodeContribution.getCountingVariableName());
    }

    @Override
    public String getErrorMessage(String uncheckedString) {
        return "";
    }
}
