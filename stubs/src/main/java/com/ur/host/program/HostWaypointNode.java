/* Stand-in of the host program (not the host itself): the built-in waypoint node. */
package com.ur.host.program;


import com.ur.host.Values;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.urcaps.programnodes.ProgramNodeProxy;
import com.ur.polyscope.viewfacade.visualizer.Pose6dTransformUtils;
import com.ur.polyscope.visualizer.geom.GeomFeature;
import com.ur.urcap.api.domain.program.nodes.builtin.WaypointNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaypointNodeConfigFactory;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.BlendParameters;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.FixedPositionDefinedWaypointNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.FixedPositionWaypointNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.MotionParameters;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.WaypointNodeConfig;
import com.ur.urcap.api.domain.program.structure.ProgramNodeVisitor;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;

import gui.program.position.MeasuredWaypointNode;

import javax.media.j3d.Transform3D;

/**
 * A waypoint with a name from the naming service; toString() is its name. Its pose is kept in the
 * robot base; its host node gives it in its move node's feature frame.
 */
public class HostWaypointNode extends HostProgramNode implements WaypointNode, ProgramNodeProxy<MeasuredWaypointNode> {

    private final Measured realNode;

    private HostWaypointConfig config = new HostWaypointConfig(new HostWaypointConfig.NoBlend(), new HostWaypointConfig.SharedMotion());

    HostWaypointNode(HostProgram program, String name) {
        super(program);
        this.realNode = new Measured(name);
    }

    @Override
    public WaypointNodeConfigFactory getConfigFactory() {
        return new WaypointNodeConfigFactory() {
            @Override
            public FixedPositionWaypointNodeConfig createFixedPositionConfig() {
                return new HostWaypointConfig(new HostWaypointConfig.NoBlend(), new HostWaypointConfig.SharedMotion());
            }

            @Override
            public FixedPositionDefinedWaypointNodeConfig createFixedPositionConfig(Pose pose, JointPositions jointPositions,
                    BlendParameters blendParameters, MotionParameters motionParameters) {
                return new HostWaypointConfig.Defined(pose, jointPositions, blendParameters, motionParameters);
            }
        };
    }

    @Override
    public WaypointNodeConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(WaypointNodeConfig newConfig) {
        this.config = (HostWaypointConfig) newConfig;
    }

    @Override
    public MeasuredWaypointNode getRealProgramNode() {
        return realNode;
    }

    public String getName() {
        return realNode.getName();
    }

    /**
     * @return true when the waypoint has a position
     */
    public boolean isDefined() {
        return config.getPose() != null;
    }

    /**
     * @return the waypoint's pose in the robot base (undefined when it has none)
     */
    public Pose6d getPoseInBase() {
        Pose pose = config.getPose();
        return pose == null ? new Pose6d((double[]) null) : Values.toPose6d(pose);
    }

    /**
     * @return the nearest move node above the waypoint, or null
     */
    HostMoveNode getMoveNode() {
        HostTreeNode parent = getTreeNode().getParent();
        while (parent != null) {
            if (parent.getProgramNode() instanceof HostMoveNode) {
                return (HostMoveNode) parent.getProgramNode();
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * @return the script variable holding the waypoint's pose
     */
    String getPoseVariable() {
        return getName() + "_p";
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    void accept(ProgramNodeVisitor visitor, int index, int depth) {
        visitor.visit(this, index, depth);
    }

    @Override
    void writeScript(HostScriptWriter writer) {
        if (!isDefined()) {
            writer.appendLine("# " + getName() + " has no position");
            return;
        }
        HostMoveNode moveNode = getMoveNode();
        if (moveNode == null) {
            writer.appendLine("movej(" + getPoseVariable() + ")");
        } else {
            writer.appendLine(moveNode.command(getPoseVariable()));
        }
    }

    @Override
    HostProgramNode copyNode() {
        HostWaypointNode copy = getProgram().createWaypoint(getName());
        copy.config = config;
        return copy;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * The host's own waypoint behind this node.
     */
    private final class Measured extends MeasuredWaypointNode {
        Measured(String name) {
            super(name);
        }

        @Override
        public Pose6d getWaypointPoseInFeatureCoordinates() {
            if (!isDefined()) {
                return new Pose6d((double[]) null);
            }
            Transform3D featureToBase = new Transform3D();
            featureToBase.invert(getBaseToFeatureTransform());
            Transform3D featureToWaypoint = new Transform3D();
            featureToWaypoint.mul(featureToBase, Pose6dTransformUtils.getTransform3D(getPoseInBase()));
            return Pose6dTransformUtils.getPose6dEquivalentOfTransform3D(featureToWaypoint);
        }

        @Override
        public Transform3D getBaseToFeatureTransform() {
            HostMoveNode moveNode = getMoveNode();
            GeomFeature feature = moveNode == null ? null : moveNode.getFeature();
            return feature == null ? new Transform3D() : feature.getTransform();
        }
    }
}
