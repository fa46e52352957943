/* Stand-in of the host program (not the host itself): a feature that a program node owns. */
package com.ur.polyscope.geomfeature;


/**
 * A feature that belongs to the program (registered by a program node), not to the installation.
 */
public interface ProgramFeature {
}
