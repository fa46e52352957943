/*
 * Shows NamedUUID entries in a Swing list by their name, and shows any other value as the default
 * renderer would.
 */
package com.ur.polyscope.pallet.impl.ateachposition;

import com.ur.pallet.common.model.NamedUUID;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class NamedUUIDListCellRenderer extends DefaultListCellRenderer {

    @Override
    @SuppressWarnings("unchecked")
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Swapping the value before calling super keeps the default selection and focus styling.
        if (value instanceof NamedUUID) {
            value = ((NamedUUID) value).getName();
        }
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        return this;     
    }
}
