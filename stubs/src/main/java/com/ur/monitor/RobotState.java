/* Stand-in of the host program (not the host itself): the state of the one simulated robot. */
package com.ur.monitor;

import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;

/**
 * The latest state of the robot: its joint angles and its TCP offset (flange to tool). There is
 * one robot; com.ur.host.Robot moves it.
 */
public class RobotState {

    private static final RobotState LATEST = new RobotState(
            new JointPositionVector(0, -Math.PI / 2, Math.PI / 2, -Math.PI / 2, -Math.PI / 2, 0),
            new Pose6d(new double[] {0, 0, 0.1, 0, 0, 0}));

    /**
     * The current joint angles in radians.
     */
    public JointPositionVector jointPosition;

    /**
     * The current TCP offset: the tool pose relative to the output flange.
     */
    public Pose6d tcpOffset;

    private RobotState(JointPositionVector jointPosition, Pose6d tcpOffset) {
        this.jointPosition = jointPosition;
        this.tcpOffset = tcpOffset;
    }

    /**
     * @return the state of the robot (the same object, updated as the robot moves)
     */
    public static RobotState getLatestRobotState() {
        return LATEST;
    }
}
