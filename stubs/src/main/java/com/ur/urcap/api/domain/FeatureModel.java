/* Stand-in of the host program (not the host itself): the features the program can use. */
package com.ur.urcap.api.domain;


import com.ur.urcap.api.domain.feature.BaseFeature;
import com.ur.urcap.api.domain.feature.Feature;

import java.util.Collection;
import java.util.function.Predicate;

/**
 * The features of the installation and the program.
 */
public interface FeatureModel {

    BaseFeature getBaseFeature();

    Feature getToolFeature();

    /**
     * @return a new mutable collection of the geometric features the filter accepts
     */
    Collection<Feature> getGeomFeatures(Predicate<Feature> filter);
}
