/* Stand-in of the host program (not the host itself): creates and converts the host's value objects. */
package com.ur.host;

import com.ur.host.values.AccelerationValue;
import com.ur.host.values.ExpressionValue;
import com.ur.host.values.HostJointPositionFactory;
import com.ur.host.values.HostPoseFactory;
import com.ur.host.values.HostSimpleValueFactory;
import com.ur.host.values.JointPositionsValue;
import com.ur.host.values.LengthValue;
import com.ur.host.values.PoseValue;
import com.ur.host.values.SpeedValue;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.urcap.api.domain.PoseFactory;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.expression.Expression;
import com.ur.urcap.api.domain.value.jointposition.JointPosition;
import com.ur.urcap.api.domain.value.jointposition.JointPositionFactory;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Angle;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;
import com.ur.urcap.api.domain.value.simple.Speed;

/**
 * Creates the host's value objects and converts between the plug-in API values and the host's
 * own (metres and radians).
 */
public final class Values {

    private static final PoseFactory POSE_FACTORY = new HostPoseFactory();
    private static final JointPositionFactory JOINT_POSITION_FACTORY = new HostJointPositionFactory();
    private static final SimpleValueFactory SIMPLE_VALUE_FACTORY = new HostSimpleValueFactory();

    private Values() {
    }

    /**
     * @return a pose of metres and radians
     */
    public static Pose pose(double x, double y, double z, double rx, double ry, double rz) {
        return new PoseValue(x, y, z, rx, ry, rz);
    }

    public static Pose toPose(Pose6d p) {
        return new PoseValue(p.getX(), p.getY(), p.getZ(), p.getRX(), p.getRY(), p.getRZ());
    }

    public static Pose6d toPose6d(Pose p) {
        return new Pose6d(p.toArray(Length.Unit.M, Angle.Unit.RAD));
    }

    public static JointPositions joints(JointPositionVector v) {
        double[] radians = new double[6];
        for (int i = 0; i < 6; i++) {
            radians[i] = v.getJoint(i);
        }
        return new JointPositionsValue(radians);
    }

    public static JointPositionVector toVector(JointPositions j) {
        JointPosition[] all = j.getAllJointPositions();
        return new JointPositionVector(all[0].getPosition(Angle.Unit.RAD), all[1].getPosition(Angle.Unit.RAD),
                all[2].getPosition(Angle.Unit.RAD), all[3].getPosition(Angle.Unit.RAD),
                all[4].getPosition(Angle.Unit.RAD), all[5].getPosition(Angle.Unit.RAD));
    }

    public static PoseFactory poseFactory() {
        return POSE_FACTORY;
    }

    public static JointPositionFactory jointPositionFactory() {
        return JOINT_POSITION_FACTORY;
    }

    public static SimpleValueFactory simpleValueFactory() {
        return SIMPLE_VALUE_FACTORY;
    }

    /**
     * @return the speed in millimetres per second
     */
    public static double speedMmS(Speed s) {
        return ((SpeedValue) s).getMmPerSecond();
    }

    /**
     * @return the acceleration in millimetres per second squared
     */
    public static double accelerationMmS2(Acceleration a) {
        return ((AccelerationValue) a).getMmPerSecond2();
    }

    public static com.ur.polyscope.valueobjects.Length lengthMm(double mm) {
        return new LengthValue(mm, Length.Unit.MM);
    }

    /**
     * @return an expression whose toString() is text
     */
    public static Expression expression(String text) {
        return new ExpressionValue(text);
    }
}
