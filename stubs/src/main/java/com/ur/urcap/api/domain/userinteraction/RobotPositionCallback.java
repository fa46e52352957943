/* Stand-in of the host program (not the host itself): told the robot position the user chose. */
package com.ur.urcap.api.domain.userinteraction;

import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;

/**
 * Told the robot position the user defined (the tool pose and the joints), when the user accepts.
 */
public abstract class RobotPositionCallback {

    public RobotPositionCallback() {
    }

    public abstract void onOk(Pose pose, JointPositions jointPositions);
}
