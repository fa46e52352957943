/*
 * Accepts names that start with an ASCII letter and go on with letters, digits or underscores, up
 * to 15 characters in all. Null is rejected.
 */
package com.ur.polyscope.pallet.impl.validators;

import com.ur.pallet.common.i18n.TextResource;
import com.ur.swing.validation.ValidationStrategy;

import java.util.regex.Pattern;

public class URCapVariableNameValidator implements ValidationStrategy {

    private final TextResource textResource;
    private static final int MAX_VARIABLE_NAME_LENGTH = 15;
    /**
     * The first letter uses one of the 15 characters, so the rest is limited to {0,14}. For
     * example, "a" followed by 14 more characters is the longest name that matches.
     */
    private final Pattern legalName = Pattern.compile("[a-zA-Z][a-zA-Z0-9_]{0," + (MAX_VARIABLE_NAME_LENGTH - 1) + "}");

    public URCapVariableNameValidator(TextResource textResource) {
        this.textResource = textResource;
    }

    @Override
    public boolean isValid(String uncheckedString) {
        // matches() requires the whole string to fit the pattern, not just a prefix of it.
        return uncheckedString != null && legalName.matcher(uncheckedString).matches();
    }

    @Override
    public String getErrorMessage(String uncheckedString) {
        return textResource.invalidCharacters();
    }
}
