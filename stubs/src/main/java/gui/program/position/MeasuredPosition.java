/* Stand-in of the host program (not the host itself): a robot position measured as joints, TCP offset and calibration. */
package gui.program.position;

import com.ur.host.Robot;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.polyscope.viewfacade.visualizer.Pose6dTransformUtils;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;

/**
 * A position given by joints, a TCP offset and a calibration: the flange pose is the
 * calibration's base-to-end for the joints, the tool pose that times the TCP offset.
 */
public class MeasuredPosition {

    private final JointPositionVector joints;
    private final Pose6d flangePose;
    private final Pose6d toolPose;

    /**
     * @param joints      the joints, radians
     * @param tcpOffset   flange to tool (identity when null)
     * @param calibration the calibration (the robot's current one when null)
     */
    public MeasuredPosition(JointPositionVector joints, Transform3D tcpOffset, KinematicsCalibration calibration) {
        this.joints = joints;
        KinematicsCalibration used = calibration == null ? Robot.getCalibration() : calibration;
        Transform3D baseToEnd = used.getBaseToEnd(joints);
        this.flangePose = Pose6dTransformUtils.getPose6dEquivalentOfTransform3D(baseToEnd);
        Transform3D baseToTool = new Transform3D(baseToEnd);
        if (tcpOffset != null) {
            baseToTool.mul(tcpOffset);
        }
        this.toolPose = Pose6dTransformUtils.getPose6dEquivalentOfTransform3D(baseToTool);
    }

    public JointPositionVector getJointPositionVector() {
        return joints;
    }

    /**
     * @return the pose of the output flange in base coordinates
     */
    public Pose6d getOutputFlangePose() {
        return flangePose;
    }

    /**
     * @return the tool position in base coordinates, metres
     */
    public Point3d getToolPosition() {
        return toolPose.getPos();
    }

    /**
     * @return the tool rotation vector in base coordinates, radians
     */
    public Point3d getToolAxisAngle() {
        return toolPose.getRot();
    }
}
