/* Stand-in of the host program (not the host itself): a move configuration. */
package com.ur.host.program;


import com.ur.polyscope.visualizer.geom.GeomFeature;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveJMoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveLMoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveNodeConfig;

import java.util.Locale;

/**
 * A move configuration: MoveJ with joint speed and acceleration, or MoveL with tool speed,
 * acceleration and feature.
 */
public abstract class HostMoveConfig implements MoveNodeConfig {

    /**
     * @return the script move command to a pose expression
     */
    abstract String command(String poseExpression);

    /**
     * @return the feature the config sets on its node, or null to keep the node's
     */
    abstract GeomFeature getFeature();

    static String number(double value) {
        return String.format(Locale.ENGLISH, "%.4f", value);
    }

    /**
     * A joint move.
     */
    static final class MoveJ extends HostMoveConfig implements MoveJMoveNodeConfig {
        private final double jointSpeedRadS;
        private final double jointAccelerationRadS2;

        MoveJ(double jointSpeedRadS, double jointAccelerationRadS2) {
            this.jointSpeedRadS = jointSpeedRadS;
            this.jointAccelerationRadS2 = jointAccelerationRadS2;
        }

        @Override
        public ConfigType getConfigType() {
            return ConfigType.MOVE_J;
        }

        @Override
        String command(String poseExpression) {
            return "movej(" + poseExpression + ", a=" + number(jointAccelerationRadS2) + ", v=" + number(jointSpeedRadS) + ")";
        }

        @Override
        GeomFeature getFeature() {
            return null;
        }

        @Override
        public String toString() {
            return "MoveJ";
        }
    }

    /**
     * A linear tool move.
     */
    static final class MoveL extends HostMoveConfig implements MoveLMoveNodeConfig {
        private final double toolSpeedMmS;
        private final double toolAccelerationMmS2;
        private final GeomFeature feature;

        MoveL(double toolSpeedMmS, double toolAccelerationMmS2, GeomFeature feature) {
            this.toolSpeedMmS = toolSpeedMmS;
            this.toolAccelerationMmS2 = toolAccelerationMmS2;
            this.feature = feature;
        }

        @Override
        public ConfigType getConfigType() {
            return ConfigType.MOVE_L;
        }

        @Override
        String command(String poseExpression) {
            return "movel(" + poseExpression + ", a=" + number(toolAccelerationMmS2 / 1000.0) + ", v=" + number(toolSpeedMmS / 1000.0) + ")";
        }

        @Override
        GeomFeature getFeature() {
            return feature;
        }

        @Override
        public String toString() {
            return "MoveL";
        }
    }
}
