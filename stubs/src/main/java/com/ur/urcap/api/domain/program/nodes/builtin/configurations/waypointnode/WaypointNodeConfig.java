/* Stand-in of the host program (not the host itself): a waypoint configuration. */
package com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode;


/**
 * A waypoint configuration.
 */
public interface WaypointNodeConfig {
}
