/* Stand-in of the host program (not the host itself): the variables the program sees. */
package com.ur.urcap.api.domain;


import com.ur.urcap.api.domain.variable.Variable;

import java.util.Collection;
import java.util.function.Predicate;

/**
 * The program, installation and feature variables.
 */
public interface VariableModel {

    VariableFactory getVariableFactory();

    /**
     * @return a new collection of the variables the filter accepts
     */
    Collection<Variable> get(Predicate<Variable> filter);
}
