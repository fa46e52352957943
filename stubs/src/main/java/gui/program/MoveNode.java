/* Stand-in of the host program (not the host itself): the host's own move node. */
package gui.program;


import gui.program.services.geom.GeomFeatureReferenceBase;

/**
 * The host's own move node: it keeps the feature its waypoints are taught in.
 */
public class MoveNode {

    private GeomFeatureReferenceBase featureReference;

    public MoveNode(GeomFeatureReferenceBase featureReference) {
        this.featureReference = featureReference;
    }

    public GeomFeatureReferenceBase getFeatureReference() {
        return featureReference;
    }

    public void setFeatureReference(GeomFeatureReferenceBase featureReference) {
        this.featureReference = featureReference;
    }
}
