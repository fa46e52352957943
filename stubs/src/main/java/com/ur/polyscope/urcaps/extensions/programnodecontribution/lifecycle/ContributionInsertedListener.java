/* Stand-in of the host program (not the host itself): told when its node is inserted. */
package com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle;


/**
 * A contribution told when its node is added to the program tree.
 */
public interface ContributionInsertedListener {

    void onInserted(ContributionInsertedContext context);
}
