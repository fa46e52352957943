/* Stand-in of the host program (not the host itself): the built-in move node. */
package com.ur.host.program;


import com.ur.host.Values;
import com.ur.host.installation.HostFeature;
import com.ur.polyscope.urcaps.programnodes.ProgramNodeProxy;
import com.ur.polyscope.visualizer.geom.GeomFeature;
import com.ur.urcap.api.domain.feature.Feature;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveJConfigBuilder;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNodeConfigBuilders;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveLMoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.builder.MoveLConfigBuilder;
import com.ur.urcap.api.domain.program.structure.ProgramNodeVisitor;
import com.ur.urcap.api.domain.validation.ErrorHandler;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Speed;

import gui.program.services.geom.GeomFeatureReferenceBase;

/**
 * A move: its waypoint children are reached with its config. Its host node keeps the feature.
 */
public class HostMoveNode extends HostProgramNode implements MoveNode, ProgramNodeProxy<gui.program.MoveNode> {

    static final double JOINT_SPEED_RAD_S = 1.05;
    static final double JOINT_ACCELERATION_RAD_S2 = 1.4;
    static final double TOOL_SPEED_MM_S = 250;
    static final double TOOL_ACCELERATION_MM_S2 = 1200;
    static final double MAX_TOOL_SPEED_MM_S = 3000;
    static final double MAX_TOOL_ACCELERATION_MM_S2 = 15000;
    static final double MIN_VALUE = 0.001;

    private final gui.program.MoveNode realNode;

    private HostMoveConfig config = new HostMoveConfig.MoveJ(JOINT_SPEED_RAD_S, JOINT_ACCELERATION_RAD_S2);

    HostMoveNode(HostProgram program, GeomFeature feature) {
        super(program);
        this.realNode = new gui.program.MoveNode(new GeomFeatureReferenceBase(feature));
    }

    @Override
    public MoveNodeConfigBuilders getConfigBuilders() {
        return new MoveNodeConfigBuilders() {
            @Override
            public MoveJConfigBuilder createMoveJConfigBuilder() {
                return () -> new HostMoveConfig.MoveJ(JOINT_SPEED_RAD_S, JOINT_ACCELERATION_RAD_S2);
            }

            @Override
            public MoveLConfigBuilder createMoveLConfigBuilder() {
                return new MoveLBuilder();
            }
        };
    }

    @Override
    public MoveNodeConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(MoveNodeConfig newConfig) {
        this.config = (HostMoveConfig) newConfig;
        if (config.getFeature() != null) {
            realNode.setFeatureReference(new GeomFeatureReferenceBase(config.getFeature()));
        }
    }

    @Override
    public gui.program.MoveNode getRealProgramNode() {
        return realNode;
    }

    /**
     * @return the feature the move's waypoints are in
     */
    public GeomFeature getFeature() {
        GeomFeatureReferenceBase reference = realNode.getFeatureReference();
        return reference == null ? null : reference.getFeature();
    }

    String command(String poseExpression) {
        return config.command(poseExpression);
    }

    @Override
    public String getTitle() {
        GeomFeature feature = getFeature();
        String featureName = feature instanceof HostFeature ? ((HostFeature) feature).getApiName()
                : feature == null ? "" : feature.getName();
        return config + " (" + featureName + ")";
    }

    @Override
    void accept(ProgramNodeVisitor visitor, int index, int depth) {
        visitor.visit(this, index, depth);
    }

    @Override
    void writeScript(HostScriptWriter writer) {
        writer.writeChildren();
    }

    @Override
    HostProgramNode copyNode() {
        HostMoveNode copy = new HostMoveNode(getProgram(), getFeature());
        copy.config = config;
        return copy;
    }

    @Override
    public String toString() {
        return getTitle();
    }

    private static double clamp(double value, double max) {
        return Math.max(MIN_VALUE, Math.min(max, value));
    }

    /**
     * Builds a MoveL config; out-of-range values are moved into range.
     */
    private final class MoveLBuilder implements MoveLConfigBuilder {
        private double speed = TOOL_SPEED_MM_S;
        private double acceleration = TOOL_ACCELERATION_MM_S2;
        private GeomFeature feature;

        @Override
        public MoveLConfigBuilder setToolSpeed(Speed toolSpeed, ErrorHandler errorHandler) {
            // The error handler is never called in this stub. An out-of-range speed is silently
            // clamped into 0.001 to 3000 mm/s, where the URCap API hands an invalid value to the
            // error handler instead.
            speed = clamp(Values.speedMmS(toolSpeed), MAX_TOOL_SPEED_MM_S);
            return this;
        }

        @Override
        public MoveLConfigBuilder setToolAcceleration(Acceleration toolAcceleration, ErrorHandler errorHandler) {
            // As with speed, the error handler is ignored here. The acceleration is clamped into
            // 0.001 to 15000 mm/s² rather than reported.
            acceleration = clamp(Values.accelerationMmS2(toolAcceleration), MAX_TOOL_ACCELERATION_MM_S2);
            return this;
        }

        @Override
        public MoveLConfigBuilder setFeature(Feature apiFeature) {
            feature = (GeomFeature) getProgram().getInstallation().getFeatureWrapService().unwrapFeature(apiFeature);
            return this;
        }

        @Override
        public MoveLMoveNodeConfig build() {
            return new HostMoveConfig.MoveL(speed, acceleration, feature);
        }
    }
}
