/* Stand-in of the host program (not the host itself): a variable of the installation. */
package com.ur.host.installation;


import com.ur.view.variables.core.InstallationVariable;

/**
 * A variable kept in the installation, with its value as script text.
 */
public class HostInstallationVariable implements InstallationVariable {

    private String name;

    private String value;

    public HostInstallationVariable(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name + " = " + value;
    }
}
