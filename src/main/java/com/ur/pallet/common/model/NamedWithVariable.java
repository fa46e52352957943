package com.ur.pallet.common.model;

import com.ur.urcap.api.domain.variable.Variable;

/**
 * A named, identified element whose value is held in a program variable.
 */
public interface NamedWithVariable extends NamedUUID {

    /**
     * @return the variable that holds this element's value
     */
    Variable getVariable();
}
