/* Stand-in of the host program (not the host itself): combo box renderer driven by a RenderingStrategy. */
package com.ur.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Binds a {@link RenderingStrategy} to a combo box: each item is shown with the strategy's text and
 * icon, in red when the strategy reports an error for it.
 */
public final class ComboBoxRenderer {

    static final Color ERROR_COLOR = Color.RED;

    private ComboBoxRenderer() {
    }

    public static void bindRenderer(JComboBox<?> comboBox, RenderingStrategy strategy) {
        comboBox.setRenderer(new StrategyRenderer(strategy));
    }

    private static final class StrategyRenderer extends DefaultListCellRenderer {
        private final RenderingStrategy strategy;

        StrategyRenderer(RenderingStrategy strategy) {
            this.strategy = strategy;
        }

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            super.getListCellRendererComponent(list, strategy.getText(value), index, isSelected, cellHasFocus);
            setIcon(strategy.getIcon(value));
            if (strategy.hasError(value)) {
                setForeground(ERROR_COLOR);
            }
            return this;
        }
    }
}
