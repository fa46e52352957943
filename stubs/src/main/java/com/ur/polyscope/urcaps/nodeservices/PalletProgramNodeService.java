/* Stand-in of the host program (not the host itself): marks the palletizing node service. */
package com.ur.polyscope.urcaps.nodeservices;


/**
 * Marks the node service of the palletizing node.
 */
public interface PalletProgramNodeService {
}
