/* Stand-in of the host program (not the host itself): asks the user to move the robot. */
package com.ur.urcap.api.domain;


import com.ur.urcap.api.domain.userinteraction.robot.movement.RobotMovementCallback;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;

/**
 * Asks the user to move the robot to a target.
 */
public interface RobotMovement {

    void requestUserToMoveRobot(Pose pose, RobotMovementCallback callback);

    void requestUserToMoveRobot(JointPositions jointPositions, RobotMovementCallback callback);
}
