/* Stand-in of the host program (not the host itself): a fixed-position waypoint configuration with a position. */
package com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode;


/**
 * A waypoint at a fixed position that is set.
 */
public interface FixedPositionDefinedWaypointNodeConfig extends WaypointNodeConfig {
}
