/* Stand-in of the host program (not the host itself): builds MoveL configurations. */
package com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.builder;


import com.ur.urcap.api.domain.feature.Feature;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveLMoveNodeConfig;
import com.ur.urcap.api.domain.validation.ErrorHandler;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Speed;

/**
 * Builds a MoveL configuration.
 */
public interface MoveLConfigBuilder {

    MoveLConfigBuilder setToolSpeed(Speed speed, ErrorHandler errorHandler);

    MoveLConfigBuilder setToolAcceleration(Acceleration acceleration, ErrorHandler errorHandler);

    MoveLConfigBuilder setFeature(Feature feature);

    MoveLMoveNodeConfig build();
}
