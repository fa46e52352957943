/* Stand-in of the host program (not the host itself): a contribution with points for the 3D view. */
package com.ur.polyscope.urcaps.extensions.programnodecontribution;


import java.util.Set;

import javax.vecmath.Vector3d;

/**
 * A contribution whose points the 3D view shows.
 */
public interface VisualizedContribution {

    Set<Vector3d> getPositionsAsVector3d();
}
