/* Stand-in of the host program (not the host itself): a row/column form builder. */
package com.ur.swing;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Builds a form row by row: components and labels are added to the current row, {@code end()}
 * closes it. {@code getRow()} hands out the current row as a panel of its own, {@code getPanel()}
 * the whole form.
 */
public interface FormBuilder {

    /** How many columns a component takes in its row. */
    enum PanelConstraints {
        /** The component takes the rest of the row and is stretched across it. */
        BUTTON_ROW,
        SPAN_1_COLUMN,
        SPAN_3_COLUMNS
    }

    /** Adds the component to the current row, one column wide. */
    FormBuilder component(JComponent component);

    FormBuilder component(JComponent component, PanelConstraints constraints);

    /** Adds a label with the text to the current row. */
    FormBuilder label(String text);

    /** Adds an empty column to the current row. */
    FormBuilder spacer();

    /** Closes the current row; when the current row is empty it adds a blank row. */
    FormBuilder end();

    /** Calls {@link #end()} the given number of times. */
    FormBuilder end(int times);

    /** Takes the current row out of the builder and returns it as a panel of its own. */
    JPanel getRow();

    /** Closes an open row and returns the form panel. */
    JPanel getPanel();
}
