/* Stand-in of the host program (not the host itself): a fixed-position waypoint configuration. */
package com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode;


/**
 * A waypoint at a fixed position (which may not be set yet).
 */
public interface FixedPositionWaypointNodeConfig extends WaypointNodeConfig {

    BlendParameters getBlendParameters();

    MotionParameters getMotionParameters();
}
