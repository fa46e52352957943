/* Stand-in of the host program (not the host itself): checks a text a user entered. */
package com.ur.swing.validation;

/**
 * Checks a text the user entered and says what is wrong with it.
 */
public interface ValidationStrategy {

    boolean isValid(String text);

    String getErrorMessage(String text);

    /**
     * Valid when all of its strategies are valid; the message is that of the first failing one
     * (empty when none fails).
     */
    class Composite implements ValidationStrategy {
        private final ValidationStrategy[] strategies;

        public Composite(ValidationStrategy[] strategies) {
            this.strategies = strategies.clone();
        }

        @Override
        public boolean isValid(String text) {
            return firstFailing(text) == null;
        }

        @Override
        public String getErrorMessage(String text) {
            ValidationStrategy failing = firstFailing(text);
            return failing == null ? "" : failing.getErrorMessage(text);
        }

        private ValidationStrategy firstFailing(String text) {
            for (ValidationStrategy strategy : strategies) {
                if (!strategy.isValid(text)) {
                    return strategy;
                }
            }
            return null;
        }
    }
}
