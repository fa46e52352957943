/* Stand-in of the host program (not the host itself): makes plain Swing widgets. */
package com.ur.host.ui;

import com.ur.swing.ActionDefinition;
import com.ur.swing.WidgetFactory;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * The host's widget factory: plain Swing widgets.
 */
public class HostWidgetFactory implements WidgetFactory {

    public HostWidgetFactory() {
    }

    @Override
    public JButton createButton(ActionDefinition action) {
        return new JButton(action);
    }

    @Override
    public JCheckBox createCheckBox(String text) {
        return new JCheckBox(text);
    }

    @Override
    public <E> JComboBox<E> createComboBox() {
        return new JComboBox<>();
    }
}
