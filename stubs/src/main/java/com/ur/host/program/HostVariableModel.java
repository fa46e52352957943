/* Stand-in of the host program (not the host itself): the program's variables and their factory. */
package com.ur.host.program;


import com.ur.host.installation.HostNamingService;
import com.ur.urcap.api.domain.VariableFactory;
import com.ur.urcap.api.domain.VariableModel;
import com.ur.urcap.api.domain.value.expression.Expression;
import com.ur.urcap.api.domain.variable.GlobalVariable;
import com.ur.urcap.api.domain.variable.Variable;
import com.ur.urcap.api.domain.variable.VariableException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Sees the program, installation and feature variables and creates program variables with unique
 * names.
 */
public class HostVariableModel implements VariableModel, VariableFactory {

    /** A valid variable (and waypoint) name. */
    public static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");

    private final HostProgram program;

    HostVariableModel(HostProgram program) {
        this.program = program;
    }

    @Override
    public VariableFactory getVariableFactory() {
        return this;
    }

    @Override
    public Collection<Variable> get(Predicate<Variable> filter) {
        Collection<Variable> result = new ArrayList<>();
        for (Variable variable : program.getAllVariables()) {
            if (filter.test(variable)) {
                result.add(variable);
            }
        }
        return result;
    }

    @Override
    public GlobalVariable createGlobalVariable(String name) throws VariableException {
        return createGlobalVariable(name, null);
    }

    @Override
    public GlobalVariable createGlobalVariable(String name, Expression initialValue) throws VariableException {
        if (name == null || !IDENTIFIER.matcher(name).matches()) {
            throw new VariableException("'" + name + "' is not a valid variable name");
        }
        String candidate = name;
        while (isNameUsed(candidate)) {
            candidate = HostNamingService.nextName(candidate);
        }
        HostGlobalVariable variable = new HostGlobalVariable(candidate, initialValue);
        program.addCreatedVariable(variable);
        return variable;
    }

    private boolean isNameUsed(String name) {
        for (Variable variable : program.getAllVariables()) {
            if (variable.getDisplayName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
