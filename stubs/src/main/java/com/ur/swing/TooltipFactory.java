/* Stand-in of the host program (not the host itself): shows tooltips on components. */
package com.ur.swing;

import javax.swing.JComponent;

/**
 * Shows information tooltips on components.
 */
public interface TooltipFactory {

    /**
     * Shows the message as a tooltip on the component until the registration is removed or the
     * user clicks anywhere.
     */
    BindingRegistration showInformationTooltipCloseAnyClick(JComponent component, String message);
}
