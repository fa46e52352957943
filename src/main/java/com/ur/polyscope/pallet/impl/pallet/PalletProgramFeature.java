/*
 * Geometric feature whose pose follows a FeaturePosition derived from a pallet: setPosition builds
 * that position, recomputes the Java 3D transform and records whether the position is defined.
 * getTransform recomputes before returning, so getSpatialPose reflects the latest actual tool
 * pose; resetPosition drops the position and marks the feature undefined. The three position
 * getters delegate straight to the FeaturePosition, so they need setPosition to have run first.
 */
package com.ur.polyscope.pallet.impl.pallet;

import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.geomfeature.PoseSpatialFeature;
import com.ur.polyscope.geomfeature.ProgramFeature;
import com.ur.polyscope.pallet.impl.position.FeaturePosition;
import com.ur.polyscope.pallet.impl.position.Position;
import com.ur.polyscope.valueobjects.value.ToolPosition;
import com.ur.polyscope.viewfacade.naming.NamedEntity;
import com.ur.polyscope.viewfacade.visualizer.Pose6dTransformUtils;
import com.ur.polyscope.visualizer.geom.GeomFeature;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.view.contribution.InternalAPI;

import javax.media.j3d.Transform3D;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class PalletProgramFeature extends GeomFeature implements PoseSpatialFeature, ProgramFeature {

    /**
     * Mirrors featurePosition.isDefined() as of the last setPosition, and is false again after
     * resetPosition.
     */
    private boolean defined = false;

    private FeaturePosition featurePosition;

    public void recalculateTransform() {
        // With no defined position the previous transform is kept, so after resetPosition the
        // feature keeps its last pose.
        if (featurePosition != null && featurePosition.isDefined()) {
            Transform3D t3d = new Transform3D();

            Vector3d axisAnglePoint = new Vector3d(featurePosition.getActualToolAxisAngle());
            // The actual tool axis-angle is a rotation vector: its direction is the axis and its
            // length the angle, e.g. (0, 0, 1.57) rotates 1.57 rad about z.
            AxisAngle4d aaPoint = new AxisAngle4d(axisAnglePoint, axisAnglePoint.length());
            t3d.set(aaPoint);

            Vector3d posv = new Vector3d(featurePosition.getActualToolPosition());
            t3d.setTranslation(posv);

            setNewTransform(t3d);
        } else {
            return;
        }
    }

    @Override
    public Transform3D getTransform() {
        recalculateTransform();
        return super.getTransform();
    }

    protected void featureViewNeedsToBeUpdated() {

    }

    public void environmentChange() {

    }

    public boolean isHiddenSubFeature() {
        return false;
    }

    public boolean isUndefined() {
        return !defined;
    }

    public boolean isVariable() {
        return true;
    }

    @Override
    public boolean isFirstLevelFeature() {
        return true;
    }

    /**
     * Two features match when they are the same object, or when their names are equal, both are
     * PalletProgramFeatures, both are defined and they share the same FeaturePosition instance;
     * equal but separate positions do not match.
     */
    public boolean sameAs(NamedEntity entityToCompareTo) {
        //Its the same node
        if (this == entityToCompareTo) {
            return true;
        }

        //Do not match names
        if (!(this.getName().equals(entityToCompareTo.getName()))) {
            return false;
        }

        //Defined check
        boolean returnValue = false;
        if (entityToCompareTo instanceof PalletProgramFeature) {
            PalletProgramFeature node = (PalletProgramFeature) entityToCompareTo;

            if (isUndefined() || node.isUndefined()) {
                //If either of the two are undefined, return false
                returnValue = false;
            } else {
                if (node.featurePosition == this.featurePosition) {
                    returnValue = true;
                }
            }
        }
        return returnValue;
    }

    public ToolPosition getSpatialPose() {
        double[] p = getPoseAsArray();
        // Copies the six values of the Pose6d equivalent of the current transform, in array order.
        return new ToolPosition(p[0], p[1], p[2], p[3], p[4], p[5]);
    }

    public void setSpatialPose(ToolPosition pose) {

    }

    private double[] getPoseAsArray() {
        return Pose6dTransformUtils.getPose6dEquivalentOfTransform3D(getTransform()).toArray();
    }

    public void setPosition(Position position, Pallet pallet, ProgramAPI programAPI, InternalAPI internalAPI) {
        featurePosition = new FeaturePosition(pallet, position.getToolPosition(), position.getToolAxisAngle(), position.getBaseToFeature(), programAPI, internalAPI);
        recalculateTransform();
        // Set after recalculateTransform, so an undefined position leaves the old transform in
        // place and the flag undefined.
        defined = featurePosition.isDefined();
    }

    public void setPosition(Pose baseToFeature, Pose refPose, Pallet pallet, ProgramAPI programAPI, InternalAPI internalAPI) {
        featurePosition = new FeaturePosition(pallet, baseToFeature, refPose, programAPI, internalAPI);
        recalculateTransform();
        defined = featurePosition.isDefined();
    }

    public void resetPosition() {
        featurePosition = null;
        defined = false;
    }

    public Pose6d getBaseToFeature() {
        return featurePosition.getBaseToFeature();
    }
    
    public Point3d getToolPosition() {
        return featurePosition.getToolPosition();
    }
    
    public Point3d getToolAxisAngle() {
        return featurePosition.getToolAxisAngle();
    }
}
