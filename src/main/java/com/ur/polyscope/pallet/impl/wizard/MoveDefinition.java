/*
 * Gives the pose to move to for a keyed position and tells whether the robot is already at that
 * position.
 */
package com.ur.polyscope.pallet.impl.wizard;

import com.ur.urcap.api.domain.value.Pose;

public interface MoveDefinition {
    Pose getMovePose(String key);

    boolean isAtPosition(String key);
}
