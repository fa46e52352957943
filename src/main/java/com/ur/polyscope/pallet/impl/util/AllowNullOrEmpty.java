package com.ur.polyscope.pallet.impl.util;

import com.ur.lang.StringUtils;
import com.ur.swing.validation.ValidationStrategy;

/**
 * Accepts null or empty input and delegates all other input to the wrapped strategy.
 */
public class AllowNullOrEmpty implements ValidationStrategy {

    final ValidationStrategy wrappedStrategy;

    public AllowNullOrEmpty(ValidationStrategy strategy) {
        this.wrappedStrategy = strategy;
    }

    @Override
    public boolean isValid(String s) {
        // Null and the empty string pass without reaching the wrapped strategy, so that strategy
        // never sees them.
        if (StringUtils.isNullOrEmpty(s)) {
            return true;
        } else {
            return wrappedStrategy.isValid(s);
        }
    }

    /**
     * The error text always comes from the wrapped strategy, because this class only rejects what
     * that strategy rejects.
     */
    @Override
    public String getErrorMessage(String s) {
        return wrappedStrategy.getErrorMessage(s);
    }
}
