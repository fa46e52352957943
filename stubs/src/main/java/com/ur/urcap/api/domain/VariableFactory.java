/* Stand-in of the host program (not the host itself): creates program variables. */
package com.ur.urcap.api.domain;


import com.ur.urcap.api.domain.value.expression.Expression;
import com.ur.urcap.api.domain.variable.GlobalVariable;
import com.ur.urcap.api.domain.variable.VariableException;

/**
 * Creates program variables with unique names.
 */
public interface VariableFactory {

    GlobalVariable createGlobalVariable(String name) throws VariableException;

    GlobalVariable createGlobalVariable(String name, Expression initialValue) throws VariableException;
}
