/* Stand-in of the host program (not the host itself): conversion between poses and 3D transforms. */
package com.ur.polyscope.viewfacade.visualizer;

import com.ur.host.values.RotationVectors;
import com.ur.monitor.model.Pose6d;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

/**
 * Converts between a pose (position and rotation vector) and a Transform3D.
 */
public final class Pose6dTransformUtils {

    private Pose6dTransformUtils() {
    }

    /**
     * @return the transform of the pose: its rotation vector as axis-angle, then its translation
     */
    public static Transform3D getTransform3D(Pose6d pose) {
        Matrix3d r = RotationVectors.toMatrix(pose.getRX(), pose.getRY(), pose.getRZ());
        Matrix4d m = new Matrix4d(r, new Vector3d(pose.getX(), pose.getY(), pose.getZ()), 1.0);
        return new Transform3D(m);
    }

    /**
     * @return the pose of the transform's translation and rotation
     */
    public static Pose6d getPose6dEquivalentOfTransform3D(Transform3D transform) {
        Matrix4d m = new Matrix4d();
        transform.get(m);
        Matrix3d r = new Matrix3d(m.m00, m.m01, m.m02, m.m10, m.m11, m.m12, m.m20, m.m21, m.m22);
        Vector3d rot = RotationVectors.toRotationVector(r);
        return new Pose6d(new double[] {m.m03, m.m13, m.m23, rot.x, rot.y, rot.z});
    }

    /**
     * Swaps the TCP offset of a tool pose: pose * inverse(oldOffset) * newOffset.
     *
     * @return the pose the new tool has when the flange stays where it is for pose and oldOffset
     */
    public static Pose6d getPoseWithModifiedOffset(Pose6d pose, Pose6d oldOffset, Pose6d newOffset) {
        Transform3D inverseOld = new Transform3D();
        inverseOld.invert(getTransform3D(oldOffset));
        Transform3D result = new Transform3D(getTransform3D(pose));
        result.mul(inverseOld);
        result.mul(getTransform3D(newOffset));
        return getPose6dEquivalentOfTransform3D(result);
    }
}
