/* Stand-in of the host program (not the host itself): a feature given by a pose. */
package com.ur.polyscope.geomfeature;


/**
 * A spatial feature given by a pose.
 */
public interface PoseSpatialFeature extends SpatialFeature {
}
