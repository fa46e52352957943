/* Stand-in of the host program (not the host itself): the host's own taught waypoint. */
package gui.program.position;


import com.ur.monitor.model.Pose6d;

import javax.media.j3d.Transform3D;

/**
 * A taught waypoint, seen in the frame of its move node's feature.
 */
public abstract class MeasuredWaypointNode extends WaypointNode {

    protected MeasuredWaypointNode(String name) {
        super(name);
    }

    /**
     * @return the waypoint's pose in its move node's feature frame
     */
    public abstract Pose6d getWaypointPoseInFeatureCoordinates();

    /**
     * @return the pose of its move node's feature in the robot base
     */
    public abstract Transform3D getBaseToFeatureTransform();
}
