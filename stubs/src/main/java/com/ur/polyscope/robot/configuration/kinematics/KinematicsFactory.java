/* Stand-in of the host program (not the host itself): creates kinematics calibrations. */
package com.ur.polyscope.robot.configuration.kinematics;

import com.ur.view.constants.dev.CalibrationStatus;

/**
 * Creates kinematics calibrations from stored values.
 */
public interface KinematicsFactory {

    KinematicsCalibration createKinematicsCalibration(double[] deltaTheta, double[] a, double[] d, double[] alpha,
                                                      int[] jointChecksum, CalibrationStatus status,
                                                      boolean validChecksum);
}
