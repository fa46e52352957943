/* Stand-in of the host program (not the host itself): the kinematics calibration (DH parameters) of the arm. */
package com.ur.polyscope.robot.configuration.kinematics;

import com.ur.monitor.model.JointPositionVector;
import com.ur.view.constants.dev.CalibrationStatus;

import javax.media.j3d.Transform3D;

/**
 * The Denavit-Hartenberg parameters of the six joints and the forward kinematics they give.
 */
public interface KinematicsCalibration {

    /** @return a copy of the joint angle offsets, radians */
    double[] getDeltaTheta();

    /** @return a copy of the link lengths a, metres */
    double[] getA();

    /** @return a copy of the link offsets d, metres */
    double[] getD();

    /** @return a copy of the link twists alpha, radians */
    double[] getAlpha();

    /** @return a copy of the joint checksums (null if none) */
    int[] getJointChecksum();

    CalibrationStatus getStatus();

    boolean isValidChecksum();

    /**
     * @return a new transform from the robot base to the output flange for the joints
     */
    Transform3D getBaseToEnd(JointPositionVector joints);
}
