/* Stand-in of the host program (not the host itself): marks nodes the host does not visit on its own. */
package com.ur.polyscope.program.nodes;


/**
 * Marks a contribution whose node the host does not visit on its own.
 */
public interface NonVisitable {
}
