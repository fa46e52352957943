/* Stand-in of the host program (not the host itself): a waypoint's blend parameters. */
package com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode;


/**
 * How a waypoint blends into the next motion.
 */
public interface BlendParameters {
}
