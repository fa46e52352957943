/* Stand-in of the host program (not the host itself): gives references to features. */
package com.ur.view.contribution;


import gui.program.services.geom.GeomFeatureReferenceBase;

/**
 * Gives program nodes references to features.
 */
public interface ProgramReferenceService {

    /**
     * @return a reference to the feature with the given name, or null if there is none
     */
    GeomFeatureReferenceBase getGeomFeatureReference(String featureName);
}
