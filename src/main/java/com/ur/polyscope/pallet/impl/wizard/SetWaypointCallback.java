/*
 * Receives the pose and joint positions to apply to the waypoint identified by a string key.
 */
package com.ur.polyscope.pallet.impl.wizard;

import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;

public interface SetWaypointCallback {
    void apply(String key, Pose pose, JointPositions jointPositions);
}
