/* Stand-in of the host program (not the host itself): creates DH kinematics calibrations. */
package com.ur.host.robot;

import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsFactory;
import com.ur.view.constants.dev.CalibrationStatus;

/**
 * Creates {@link DhKinematicsCalibration}s.
 */
public class DhKinematicsFactory implements KinematicsFactory {

    @Override
    public KinematicsCalibration createKinematicsCalibration(double[] deltaTheta, double[] a, double[] d,
                                                             double[] alpha, int[] jointChecksum,
                                                             CalibrationStatus status, boolean validChecksum) {
        return new DhKinematicsCalibration(deltaTheta, a, d, alpha, jointChecksum, status, validChecksum);
    }
}
