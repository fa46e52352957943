/* Stand-in of the host program (not the host itself): an installation variable as the program sees it. */
package com.ur.host.program;


import com.ur.host.installation.HostInstallationVariables;
import com.ur.urcap.api.domain.variable.PersistedVariable;
import com.ur.urcap.domain.variable.AbstractVariable;
import com.ur.view.variables.core.InstallationVariable;

/**
 * An installation variable as the program sees it; it follows the variable's name and resolves
 * while the installation still holds it.
 */
public class HostPersistedVariable extends AbstractVariable implements PersistedVariable {

    private final InstallationVariable variable;

    private final HostInstallationVariables variables;

    HostPersistedVariable(InstallationVariable variable, HostInstallationVariables variables) {
        this.variable = variable;
        this.variables = variables;
    }

    @Override
    public boolean isResolvable() {
        return variables.contains(variable);
    }

    @Override
    public Type getType() {
        return Type.VALUE_PERSISTED;
    }

    @Override
    public String getDisplayName() {
        return variable.getName();
    }

    @Override
    public String getScriptName() {
        return variable.getName();
    }

    InstallationVariable getInstallationVariable() {
        return variable;
    }
}
