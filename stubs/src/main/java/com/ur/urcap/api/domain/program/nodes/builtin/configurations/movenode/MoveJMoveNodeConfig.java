/* Stand-in of the host program (not the host itself): a MoveJ configuration. */
package com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode;


/**
 * A joint-space move configuration.
 */
public interface MoveJMoveNodeConfig extends MoveNodeConfig {
}
