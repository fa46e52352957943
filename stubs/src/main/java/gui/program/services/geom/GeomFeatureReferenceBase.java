/* Stand-in of the host program (not the host itself): a program node's reference to a feature. */
package gui.program.services.geom;


import com.ur.polyscope.visualizer.geom.GeomFeature;

/**
 * A program node's reference to a feature; toString() is the feature's name.
 */
public class GeomFeatureReferenceBase {

    private final GeomFeature feature;

    public GeomFeatureReferenceBase(GeomFeature feature) {
        this.feature = feature;
    }

    public GeomFeature getFeature() {
        return feature;
    }

    @Override
    public String toString() {
        return feature.getName();
    }
}
