/* Stand-in of the host program (not the host itself): a row/column form builder on a JPanel. */
package com.ur.swing;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * {@link FormBuilder} on a {@link GridBagLayout} panel: every closed row becomes one grid row, so
 * columns line up across rows.
 */
public class SwingFormBuilder implements FormBuilder {

    private static final int GAP = 4;
    private static final int BLANK_ROW_HEIGHT = 10;
    private static final int SPACER_WIDTH = 10;

    private final JPanel panel = new JPanel(new GridBagLayout());
    private final List<Cell> currentRow = new ArrayList<>();
    private int rowCount = 0;

    /** The widget factory is accepted for the host's signature; the builder creates only labels. */
    public SwingFormBuilder(WidgetFactory widgetFactory) {
    }

    @Override
    public FormBuilder component(JComponent component) {
        return component(component, PanelConstraints.SPAN_1_COLUMN);
    }

    @Override
    public FormBuilder component(JComponent component, PanelConstraints constraints) {
        currentRow.add(new Cell(component, constraints));
        return this;
    }

    @Override
    public FormBuilder label(String text) {
        return component(new JLabel(text));
    }

    @Override
    public FormBuilder spacer() {
        Dimension size = new Dimension(SPACER_WIDTH, 0);
        return component(new Box.Filler(size, size, size));
    }

    @Override
    public FormBuilder end() {
        if (currentRow.isEmpty()) {
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = rowCount++;
            panel.add(Box.createVerticalStrut(BLANK_ROW_HEIGHT), c);
        } else {
            layOut(currentRow, panel, rowCount++);
            currentRow.clear();
        }
        return this;
    }

    @Override
    public FormBuilder end(int times) {
        for (int i = 0; i < times; i++) {
            end();
        }
        return this;
    }

    @Override
    public JPanel getRow() {
        JPanel row = new JPanel(new GridBagLayout());
        layOut(currentRow, row, 0);
        currentRow.clear();
        return row;
    }

    @Override
    public JPanel getPanel() {
        if (!currentRow.isEmpty()) {
            end();
        }
        return panel;
    }

    private static void layOut(List<Cell> cells, JPanel target, int gridy) {
        int gridx = 0;
        for (Cell cell : cells) {
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = gridx;
            c.gridy = gridy;
            c.insets = new Insets(GAP, GAP, GAP, GAP);
            c.anchor = GridBagConstraints.WEST;
            switch (cell.constraints) {
            case BUTTON_ROW:
                c.gridwidth = GridBagConstraints.REMAINDER;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1.0;
                break;
            case SPAN_3_COLUMNS:
                c.gridwidth = 3;
                break;
            default:
                c.gridwidth = 1;
                break;
            }
            target.add(cell.component, c);
            gridx += c.gridwidth == GridBagConstraints.REMAINDER ? 1 : c.gridwidth;
        }
    }

    private static final class Cell {
        final JComponent component;
        final PanelConstraints constraints;

        Cell(JComponent component, PanelConstraints constraints) {
            this.component = component;
            this.constraints = constraints == null ? PanelConstraints.SPAN_1_COLUMN : constraints;
        }
    }
}
