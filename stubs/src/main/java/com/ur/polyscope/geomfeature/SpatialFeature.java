/* Stand-in of the host program (not the host itself): a feature with a place in space. */
package com.ur.polyscope.geomfeature;


/**
 * A feature with a place in space.
 */
public interface SpatialFeature {

    /**
     * @return true for a feature at the top level of the feature list
     */
    boolean isFirstLevelFeature();
}
