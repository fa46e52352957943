/* Stand-in of the host program (not the host itself): a feature as a script variable. */
package com.ur.host.program;


import com.ur.polyscope.visualizer.geom.GeomFeature;
import com.ur.urcap.domain.variable.AbstractVariable;

/**
 * A feature as a script variable; its names are the feature's name.
 */
public class HostFeatureVariable extends AbstractVariable {

    private final GeomFeature feature;

    HostFeatureVariable(GeomFeature feature) {
        this.feature = feature;
    }

    @Override
    public Type getType() {
        return Type.FEATURE;
    }

    @Override
    public String getDisplayName() {
        return feature.getName();
    }

    @Override
    public String getScriptName() {
        return feature.getName();
    }

    GeomFeature getFeature() {
        return feature;
    }
}
