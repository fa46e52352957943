/* Stand-in of the host program (not the host itself): user interaction services. */
package com.ur.urcap.api.domain;


import com.ur.urcap.api.domain.userinteraction.RobotPositionCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;

/**
 * Keyboards, robot positions chosen by the user and robot movement requests.
 */
public interface UserInteraction {

    RobotMovement getRobotMovement();

    KeyboardInputFactory getKeyboardInputFactory();

    void getUserDefinedRobotPosition(RobotPositionCallback callback);
}
