/* Stand-in of the host program (not the host itself): a MoveL configuration. */
package com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode;


/**
 * A linear tool move configuration.
 */
public interface MoveLMoveNodeConfig extends MoveNodeConfig {
}
