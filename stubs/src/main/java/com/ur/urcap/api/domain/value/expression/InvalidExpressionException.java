/* Stand-in of the host program (not the host itself): thrown for an expression that is not valid. */
package com.ur.urcap.api.domain.value.expression;

/**
 * Thrown when an expression is not valid.
 */
public class InvalidExpressionException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidExpressionException(String message) {
        super(message);
    }
}
