/*
 * Accepts a name only when it equals the pallet name the contribution currently holds, read afresh
 * on each isValid call; a null input throws from equals.
 */
package com.ur.polyscope.pallet.impl.pallet;

import com.ur.swing.validation.ValidationStrategy;

class CurrentPalletNameValidator implements ValidationStrategy {

    private PalletProgramNodeContribution contribution;

    public CurrentPalletNameValidator(PalletProgramNodeContribution contribution) {
        this.contribution = contribution;
    }

    @Override
    public boolean isValid(String uncheckedString) {
        return uncheckedString.equals(contribution.getPalletName());
    }

    @Override
    public String getErrorMessage(String uncheckedString) {
        return "";
    }
}
