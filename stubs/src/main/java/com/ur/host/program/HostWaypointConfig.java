/* Stand-in of the host program (not the host itself): a waypoint configuration. */
package com.ur.host.program;


import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.BlendParameters;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.FixedPositionDefinedWaypointNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.FixedPositionWaypointNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.MotionParameters;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;

/**
 * A fixed-position waypoint configuration; it is defined when it has a pose and joints.
 */
public class HostWaypointConfig implements FixedPositionWaypointNodeConfig {

    private final BlendParameters blendParameters;

    private final MotionParameters motionParameters;

    HostWaypointConfig(BlendParameters blendParameters, MotionParameters motionParameters) {
        this.blendParameters = blendParameters;
        this.motionParameters = motionParameters;
    }

    @Override
    public BlendParameters getBlendParameters() {
        return blendParameters;
    }

    @Override
    public MotionParameters getMotionParameters() {
        return motionParameters;
    }

    /**
     * @return the pose in the robot base, or null when the position is not set
     */
    public Pose getPose() {
        return null;
    }

    /**
     * @return the joints, or null when the position is not set
     */
    public JointPositions getJointPositions() {
        return null;
    }

    /**
     * No blend: the robot stops at the waypoint.
     */
    static final class NoBlend implements BlendParameters {
        @Override
        public String toString() {
            return "no blend";
        }
    }

    /**
     * The waypoint uses its move node's speed and acceleration.
     */
    static final class SharedMotion implements MotionParameters {
        @Override
        public String toString() {
            return "shared with the move node";
        }
    }

    /**
     * A fixed-position configuration with its position set.
     */
    static final class Defined extends HostWaypointConfig implements FixedPositionDefinedWaypointNodeConfig {
        private final Pose pose;
        private final JointPositions jointPositions;

        Defined(Pose pose, JointPositions jointPositions, BlendParameters blendParameters, MotionParameters motionParameters) {
            super(blendParameters, motionParameters);
            this.pose = pose;
            this.jointPositions = jointPositions;
        }

        @Override
        public Pose getPose() {
            return pose;
        }

        @Override
        public JointPositions getJointPositions() {
            return jointPositions;
        }
    }
}
