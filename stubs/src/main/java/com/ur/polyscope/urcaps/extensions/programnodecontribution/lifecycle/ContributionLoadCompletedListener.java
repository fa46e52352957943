/* Stand-in of the host program (not the host itself): told when a program has loaded. */
package com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle;


/**
 * A contribution told when the program it is in has been loaded.
 */
public interface ContributionLoadCompletedListener {

    void loadComplete(ContributionLoadCompleteContext context);
}
