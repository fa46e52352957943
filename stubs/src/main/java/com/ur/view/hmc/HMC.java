/* Stand-in of the host program (not the host itself): inverse kinematics of the robot. */
package com.ur.view.hmc;

import com.ur.host.Robot;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;

import javax.vecmath.Point3d;

/**
 * Inverse kinematics of the robot for a TCP pose with the robot's current TCP offset.
 */
public class HMC {

    /**
     * @return joints near the seed that put the TCP at tcpPose, or null if there are none
     */
    public JointPositionVector getInverseKinematics(Pose6d tcpPose, JointPositionVector seed) {
        return Robot.inverse(tcpPose, seed);
    }

    /**
     * @param position the TCP position, metres
     * @param rotation the TCP rotation vector, radians
     * @return joints near the seed that put the TCP there, or null if there are none
     */
    public JointPositionVector getInverseKinematics(Point3d position, Point3d rotation, JointPositionVector seed) {
        return Robot.inverse(new Pose6d(position, rotation), seed);
    }
}
