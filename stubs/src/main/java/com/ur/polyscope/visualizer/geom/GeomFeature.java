/* Stand-in of the host program (not the host itself): a geometric feature. */
package com.ur.polyscope.visualizer.geom;


import com.ur.polyscope.geomfeature.SpatialFeature;
import com.ur.polyscope.viewfacade.naming.NamedEntity;
import com.ur.polyscope.viewfacade.visualizer.Pose6dTransformUtils;

import javax.media.j3d.Transform3D;

/**
 * A named coordinate frame: its transform is the feature's pose in the robot base.
 * toString() is its script form, the pose literal of that transform.
 */
public abstract class GeomFeature implements SpatialFeature, NamedEntity {

    private String name = "";

    private final Transform3D transform = new Transform3D();

    protected GeomFeature() {
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return a copy of the feature's base-to-feature transform
     */
    public Transform3D getTransform() {
        return new Transform3D(transform);
    }

    public void setNewTransform(Transform3D newTransform) {
        transform.set(newTransform);
    }

    /**
     * @return true when the feature has no usable pose; a plain feature always has one
     */
    public boolean isUndefined() {
        return false;
    }

    public boolean isDefined() {
        return !isUndefined();
    }

    @Override
    public String toString() {
        return Pose6dTransformUtils.getPose6dEquivalentOfTransform3D(getTransform()).toString();
    }
}
