/* Stand-in of the host program (not the host itself): base class of action definitions. */
package com.ur.swing;

import javax.swing.AbstractAction;

/**
 * A plain {@link AbstractAction} that is also an {@link ActionDefinition}; subclasses implement
 * {@code actionPerformed}.
 */
public abstract class AbstractActionDefinition extends AbstractAction implements ActionDefinition {

    public AbstractActionDefinition() {
    }
}
