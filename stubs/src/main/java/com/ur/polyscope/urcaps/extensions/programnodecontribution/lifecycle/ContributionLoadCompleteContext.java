/* Stand-in of the host program (not the host itself): the context of a finished program load. */
package com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle;


/**
 * The context of a finished program load.
 */
public interface ContributionLoadCompleteContext {
}
