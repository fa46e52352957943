/* Stand-in of the host program (not the host itself): the move configuration builders. */
package com.ur.urcap.api.domain.program.nodes.builtin;


import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.builder.MoveLConfigBuilder;

/**
 * Builders of move configurations.
 */
public interface MoveNodeConfigBuilders {

    MoveJConfigBuilder createMoveJConfigBuilder();

    MoveLConfigBuilder createMoveLConfigBuilder();
}
