/* Stand-in of the host program (not the host itself): the installation's variables. */
package com.ur.view.variables.domain;


import com.ur.view.variables.core.InstallationVariable;

/**
 * The installation's variables.
 */
public interface InstallationVariables {

    InstallationVariable addInstallationVariable(String name, String value);

    /**
     * @return the variable with the name, or null
     */
    InstallationVariable getInstallationVariableByName(String name);

    void removeInstallationVariable(String name);
}
