/* Stand-in of the host program (not the host itself): a script variable. */
package com.ur.urcap.api.domain.variable;


/**
 * A script variable.
 */
public interface Variable {

    /**
     * The kinds of variable.
     */
    enum Type {
        GLOBAL,
        VALUE_PERSISTED,
        FEATURE
    }

    Type getType();

    String getDisplayName();
}
