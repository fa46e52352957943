/* Stand-in of the host program (not the host itself): a program variable. */
package com.ur.urcap.api.domain.variable;


/**
 * A program variable.
 */
public interface GlobalVariable extends Variable {
}
