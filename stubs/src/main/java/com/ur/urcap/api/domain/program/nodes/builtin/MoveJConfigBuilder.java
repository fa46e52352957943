/* Stand-in of the host program (not the host itself): builds MoveJ configurations. */
package com.ur.urcap.api.domain.program.nodes.builtin;


import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveJMoveNodeConfig;

/**
 * Builds a MoveJ configuration.
 */
public interface MoveJConfigBuilder {

    MoveJMoveNodeConfig build();
}
