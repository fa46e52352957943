/* Stand-in of the host program (not the host itself): an action the host's widgets are built from. */
package com.ur.swing;

import javax.swing.Action;

/**
 * An action definition: a Swing {@link Action} that host widgets (buttons) are made from.
 */
public interface ActionDefinition extends Action {

    /** The role of an action, stored as its "Function" property. */
    enum Function {
        PRIMARY
    }
}
