/* Stand-in of the host program (not the host itself): the host's look-and-feel constants. */
package com.ur.swing.g5;

import java.awt.Color;

/**
 * Colours of the host's look and feel.
 */
public final class G5LookAndFeel {

    /** The background colour of panels. */
    public static final Color DEFAULT_BACKGROUND = new Color(240, 240, 240);

    private G5LookAndFeel() {
    }
}
