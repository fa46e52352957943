/* Stand-in of the host program (not the host itself): a waypoint's motion parameters. */
package com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode;


/**
 * The speed and acceleration a waypoint is reached with.
 */
public interface MotionParameters {
}
