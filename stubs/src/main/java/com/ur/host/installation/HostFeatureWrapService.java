/* Stand-in of the host program (not the host itself): wraps features for the plug-in API. */
package com.ur.host.installation;


import com.ur.polyscope.geomfeature.SpatialFeature;
import com.ur.polyscope.geomfeature.urcaps.FeatureWrapService;
import com.ur.polyscope.visualizer.geom.GeomFeature;
import com.ur.urcap.api.domain.feature.BaseFeature;
import com.ur.urcap.api.domain.feature.Feature;

import java.util.Objects;

/**
 * Wraps host features as API features (equal when they wrap the same feature) and back.
 */
public class HostFeatureWrapService implements FeatureWrapService {

    private final HostFeature base;

    public HostFeatureWrapService(HostFeature base) {
        this.base = base;
    }

    @Override
    public Feature wrapFeature(SpatialFeature feature) {
        if (feature == null) {
            return null;
        }
        GeomFeature geomFeature = (GeomFeature) feature;
        return geomFeature == base ? new WrappedBase(geomFeature) : new Wrapped(geomFeature);
    }

    @Override
    public SpatialFeature unwrapFeature(Feature feature) {
        return feature == null ? null : ((Wrapped) feature).geomFeature;
    }

    /**
     * An API feature showing a host feature.
     */
    private static class Wrapped implements Feature {
        private final GeomFeature geomFeature;

        Wrapped(GeomFeature geomFeature) {
            this.geomFeature = geomFeature;
        }

        @Override
        public String getName() {
            return geomFeature instanceof HostFeature ? ((HostFeature) geomFeature).getApiName() : geomFeature.getName();
        }

        @Override
        public boolean isDefined() {
            return geomFeature.isDefined();
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Wrapped && ((Wrapped) other).geomFeature == geomFeature;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(System.identityHashCode(geomFeature));
        }

        @Override
        public String toString() {
            return getName();
        }
    }

    /**
     * The API base feature.
     */
    private static final class WrappedBase extends Wrapped implements BaseFeature {
        WrappedBase(GeomFeature geomFeature) {
            super(geomFeature);
        }
    }
}
