/*
 * Toggles a warning-colored frame around a Swing component while keeping the component's own
 * border inside that frame.
 */
package com.ur.polyscope.pallet.impl.util;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class UIUtils {

    private static final Color UNDEFINED_WARNING_COLOR = new Color(230, 206, 76);

    /**
     * When shown, the border from outside in is a 3-pixel warning-color line, a 1-pixel empty gap,
     * and then originalBorder if it is given. Hiding sets originalBorder back, so callers must
     * pass the component's unframed border both times; passing the current framed border would
     * nest frames.
     */
    public static void setWarningBorder(boolean show, JComponent comp, Border originalBorder) {
        if (show) {
            Border innerBorder = new EmptyBorder(new Insets(1, 1, 1, 1));

            if (originalBorder != null) {
                innerBorder = new CompoundBorder(innerBorder, originalBorder);
            }

            comp.setBorder(new CompoundBorder(new LineBorder(UNDEFINED_WARNING_COLOR, 3), innerBorder));
        } else {
            comp.setBorder(originalBorder);
        }
    }
}
