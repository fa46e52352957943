/* Stand-in of the host program (not the host itself): the installation's variables. */
package com.ur.host.installation;


import com.ur.view.variables.core.InstallationVariable;
import com.ur.view.variables.domain.InstallationVariables;

import java.util.ArrayList;
import java.util.List;

/**
 * The installation's variables, in the order they were added; names are unique.
 */
public class HostInstallationVariables implements InstallationVariables {

    private final List<InstallationVariable> variables = new ArrayList<>();

    /**
     * Adds a variable; one with the same name is replaced.
     */
    @Override
    public InstallationVariable addInstallationVariable(String name, String value) {
        removeInstallationVariable(name);
        InstallationVariable variable = new HostInstallationVariable(name, value);
        variables.add(variable);
        return variable;
    }

    @Override
    public InstallationVariable getInstallationVariableByName(String name) {
        for (InstallationVariable variable : variables) {
            if (variable.getName().equals(name)) {
                return variable;
            }
        }
        return null;
    }

    @Override
    public void removeInstallationVariable(String name) {
        variables.removeIf(variable -> variable.getName().equals(name));
    }

    /**
     * @return true while the installation holds this very variable
     */
    public boolean contains(InstallationVariable variable) {
        return variables.contains(variable);
    }

    /**
     * @return a copy of the variables, in order
     */
    public List<InstallationVariable> getAll() {
        return new ArrayList<>(variables);
    }
}
