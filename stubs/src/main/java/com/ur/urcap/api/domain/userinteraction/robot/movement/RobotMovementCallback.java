/* Stand-in of the host program (not the host itself): told when the robot has moved. */
package com.ur.urcap.api.domain.userinteraction.robot.movement;

/**
 * Told when the robot movement the user was asked to make is complete.
 */
public abstract class RobotMovementCallback {

    public RobotMovementCallback() {
    }

    public abstract void onComplete(MovementCompleteEvent event);
}
