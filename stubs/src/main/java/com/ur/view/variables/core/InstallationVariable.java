/* Stand-in of the host program (not the host itself): a variable of the installation. */
package com.ur.view.variables.core;


import com.ur.polyscope.viewfacade.naming.NamedEntity;

/**
 * A variable kept in the installation; its value is script text.
 */
public interface InstallationVariable extends NamedEntity {

    void setName(String name);

    String getValue();

    void setValue(String value);
}
