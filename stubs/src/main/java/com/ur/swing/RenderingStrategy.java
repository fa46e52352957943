/* Stand-in of the host program (not the host itself): how a combo box shows its items. */
package com.ur.swing;

import javax.swing.Icon;

/**
 * Says how an item of a combo box is shown: its text, its icon and whether it is in error.
 */
public interface RenderingStrategy {

    String getText(Object item);

    Icon getIcon(Object item);

    boolean hasError(Object item);
}
