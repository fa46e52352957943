/* Stand-in of the host program (not the host itself): the built-in move node. */
package com.ur.urcap.api.domain.program.nodes.builtin;


import com.ur.urcap.api.domain.program.nodes.ProgramNode;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveNodeConfig;

/**
 * A move: its waypoint children are reached with its motion type, speed and acceleration.
 */
public interface MoveNode extends ProgramNode {

    MoveNodeConfigBuilders getConfigBuilders();

    MoveNodeConfig getConfig();

    void setConfig(MoveNodeConfig config);
}
