/* Stand-in of the host program (not the host itself): a move configuration. */
package com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode;


/**
 * A move configuration.
 */
public interface MoveNodeConfig {

    /**
     * The kinds of move.
     */
    enum ConfigType {
        MOVE_J,
        MOVE_L
    }

    ConfigType getConfigType();
}
