/* Stand-in of the host program (not the host itself): creates waypoint configurations. */
package com.ur.urcap.api.domain.program.nodes.builtin;


import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.BlendParameters;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.FixedPositionDefinedWaypointNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.FixedPositionWaypointNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.MotionParameters;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;

/**
 * Creates waypoint configurations.
 */
public interface WaypointNodeConfigFactory {

    /**
     * @return a fixed-position configuration with no position yet
     */
    FixedPositionWaypointNodeConfig createFixedPositionConfig();

    FixedPositionDefinedWaypointNodeConfig createFixedPositionConfig(Pose pose, JointPositions jointPositions,
            BlendParameters blendParameters, MotionParameters motionParameters);
}
