/* Stand-in of the host program (not the host itself): a program variable. */
package com.ur.host.program;


import com.ur.urcap.api.domain.value.expression.Expression;
import com.ur.urcap.domain.variable.AbstractVariable;
import com.ur.urcap.api.domain.variable.GlobalVariable;

/**
 * A program variable: it exists while a node's data model holds it (or until it is first stored).
 */
public class HostGlobalVariable extends AbstractVariable implements GlobalVariable {

    private final String name;

    private final Expression initialValue;

    private boolean adopted;

    HostGlobalVariable(String name, Expression initialValue) {
        this.name = name;
        this.initialValue = initialValue;
    }

    @Override
    public Type getType() {
        return Type.GLOBAL;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public String getScriptName() {
        return name;
    }

    /**
     * @return the initial value, or null when it has none
     */
    public Expression getInitialValue() {
        return initialValue;
    }

    void adopt() {
        adopted = true;
    }

    /**
     * @return true once a data model has stored the variable
     */
    boolean isAdopted() {
        return adopted;
    }
}
