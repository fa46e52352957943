/* Stand-in of the host program (not the host itself): converts between API features and host features. */
package com.ur.polyscope.geomfeature.urcaps;


import com.ur.polyscope.geomfeature.SpatialFeature;
import com.ur.urcap.api.domain.feature.Feature;

/**
 * Wraps host features as plug-in API features and back.
 */
public interface FeatureWrapService {

    Feature wrapFeature(SpatialFeature feature);

    SpatialFeature unwrapFeature(Feature feature);
}
