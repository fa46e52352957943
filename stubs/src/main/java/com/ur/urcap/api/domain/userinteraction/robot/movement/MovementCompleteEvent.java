/* Stand-in of the host program (not the host itself): a finished robot movement. */
package com.ur.urcap.api.domain.userinteraction.robot.movement;

/**
 * Tells that a robot movement the user was asked to make is complete.
 */
public interface MovementCompleteEvent {
}
