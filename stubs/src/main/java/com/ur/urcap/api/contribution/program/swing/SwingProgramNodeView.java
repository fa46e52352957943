/* Stand-in of the host program (not the host itself): the plug-in API's node view. */
package com.ur.urcap.api.contribution.program.swing;


import com.ur.urcap.api.contribution.ContributionProvider;

import javax.swing.JPanel;

/**
 * The Swing view of a plug-in program node.
 *
 * @param <C> the contribution type
 */
public interface SwingProgramNodeView<C> {

    void buildUI(JPanel panel, ContributionProvider<C> provider);
}
