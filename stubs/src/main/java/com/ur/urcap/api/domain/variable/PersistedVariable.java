/* Stand-in of the host program (not the host itself): an installation variable. */
package com.ur.urcap.api.domain.variable;


/**
 * An installation variable, whose value persists between program runs.
 */
public interface PersistedVariable extends Variable {

    /**
     * @return true while the installation still holds the variable
     */
    boolean isResolvable();
}
