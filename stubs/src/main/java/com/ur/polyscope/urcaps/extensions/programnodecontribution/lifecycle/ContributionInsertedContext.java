/* Stand-in of the host program (not the host itself): how a node was inserted. */
package com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle;


/**
 * How a node came into the program tree.
 */
public interface ContributionInsertedContext {

    /**
     * @return true when the node is the root of a pasted copy
     */
    boolean isCloning();
}
