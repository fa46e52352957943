/* Stand-in of the host program (not the host itself): the kinds of position node. */
package com.ur.polyscope.program.nodes.move;


/**
 * The kinds of position node.
 */
public enum PositionNodeType {
    /** A position that is taught and kept. */
    FIXED
}
