/* Stand-in of the host program (not the host itself): a handle on something bound to a component. */
package com.ur.swing;

/**
 * A handle on a binding (for example a tooltip shown on a component) that can be removed.
 */
public interface BindingRegistration {

    /** Removes the binding; calling it again does nothing. */
    void removeRegistration();
}
