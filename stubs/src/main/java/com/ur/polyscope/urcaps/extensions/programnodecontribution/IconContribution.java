/* Stand-in of the host program (not the host itself): a contribution with its own tree icon. */
package com.ur.polyscope.urcaps.extensions.programnodecontribution;


import javax.swing.Icon;

/**
 * A contribution that gives its own icon for the program tree.
 */
public interface IconContribution {

    Icon getIcon(boolean isUndefined);
}
