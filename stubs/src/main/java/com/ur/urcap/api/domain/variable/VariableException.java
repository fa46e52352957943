/* Stand-in of the host program (not the host itself): a refused variable. */
package com.ur.urcap.api.domain.variable;


/**
 * Thrown when a variable cannot be created.
 */
public class VariableException extends Exception {

    public VariableException(String message) {
        super(message);
    }
}
