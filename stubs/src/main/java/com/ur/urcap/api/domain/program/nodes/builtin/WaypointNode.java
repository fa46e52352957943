/* Stand-in of the host program (not the host itself): the built-in waypoint node. */
package com.ur.urcap.api.domain.program.nodes.builtin;


import com.ur.urcap.api.domain.program.nodes.ProgramNode;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.WaypointNodeConfig;

/**
 * A waypoint; toString() is its name.
 */
public interface WaypointNode extends ProgramNode {

    WaypointNodeConfigFactory getConfigFactory();

    WaypointNodeConfig getConfig();

    void setConfig(WaypointNodeConfig config);
}
