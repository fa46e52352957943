/* Stand-in of the host program (not the host itself): the installation and its components. */
package com.ur.view.contribution;


/**
 * The installation: its parts are reached by their type.
 */
public interface Installation {

    /**
     * @return the component of the given type, or null
     */
    Object getComponent(Class<?> componentType);
}
