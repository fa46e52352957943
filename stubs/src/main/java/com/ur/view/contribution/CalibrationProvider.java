/* Stand-in of the host program (not the host itself): gives the robot's kinematics calibration. */
package com.ur.view.contribution;


/**
 * Gives the kinematics calibration in use.
 */
public interface CalibrationProvider {

    /**
     * @return the KinematicsCalibration in use
     */
    Object get();
}
