/* Stand-in of the host program (not the host itself): makes the host's standard widgets. */
package com.ur.swing;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * Makes the host's standard widgets.
 */
public interface WidgetFactory {

    /** A button driven by the action (its name, icon, enabled state and actionPerformed). */
    JButton createButton(ActionDefinition action);

    JCheckBox createCheckBox(String text);

    <E> JComboBox<E> createComboBox();
}
