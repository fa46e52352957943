/* Stand-in of the host program (not the host itself): the one simulated robot arm and its kinematics. */
package com.ur.host;

import com.ur.host.robot.DhKinematicsCalibration;
import com.ur.host.robot.DhKinematicsFactory;
import com.ur.host.values.RotationVectors;
import com.ur.monitor.RobotState;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsFactory;
import com.ur.polyscope.viewfacade.visualizer.Pose6dTransformUtils;
import com.ur.view.constants.dev.CalibrationStatus;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

/**
 * The one simulated robot: a six-axis arm with a nominal DH table, its state in
 * {@link RobotState}, forward kinematics and numeric inverse kinematics.
 */
public final class Robot {

    private static final double[] DELTA_THETA = {0, 0, 0, 0, 0, 0};
    private static final double[] A = {0, -0.425, -0.3922, 0, 0, 0};
    private static final double[] D = {0.1625, 0, 0, 0.1333, 0.0997, 0.0996};
    private static final double[] ALPHA = {Math.PI / 2, 0, 0, Math.PI / 2, -Math.PI / 2, 0};

    private static final KinematicsCalibration CALIBRATION = new DhKinematicsCalibration(DELTA_THETA, A, D, ALPHA,
            DhKinematicsCalibration.checksums(DELTA_THETA, A, D, ALPHA), CalibrationStatus.NOMINAL, true);
    private static final KinematicsFactory FACTORY = new DhKinematicsFactory();

    /** Most iterations (accepted or rejected steps) the inverse kinematics takes. */
    private static final int MAX_ITERATIONS = 500;
    /** The solution's remaining error (metres and radians together) must be below this. */
    private static final double TOLERANCE = 1e-10;
    /** Largest change of one joint in one step, radians. */
    private static final double MAX_STEP = 0.5;
    private static final double JACOBIAN_STEP = 1e-7;

    private Robot() {
    }

    /**
     * @return the calibration of the arm: the nominal DH table
     */
    public static KinematicsCalibration getCalibration() {
        return CALIBRATION;
    }

    public static KinematicsFactory getKinematicsFactory() {
        return FACTORY;
    }

    public static JointPositionVector getJoints() {
        return RobotState.getLatestRobotState().jointPosition;
    }

    public static Pose6d getTcpOffset() {
        return RobotState.getLatestRobotState().tcpOffset;
    }

    /**
     * Moves the robot: sets the joints of the robot state.
     *
     * @throws IllegalArgumentException for null or undefined joints
     */
    public static void moveTo(JointPositionVector joints) {
        if (joints == null || joints.isUndefined()) {
            throw new IllegalArgumentException("The robot cannot move to undefined joints: " + joints);
        }
        RobotState.getLatestRobotState().jointPosition = joints;
    }

    /**
     * @return the tool pose for the joints: base to flange (forward kinematics) times the TCP offset
     */
    public static Pose6d toolPose(JointPositionVector joints) {
        Transform3D t = CALIBRATION.getBaseToEnd(joints);
        t.mul(Pose6dTransformUtils.getTransform3D(getTcpOffset()));
        return Pose6dTransformUtils.getPose6dEquivalentOfTransform3D(t);
    }

    /**
     * Solves the joints for a tool pose (with the robot's TCP offset) by damped least squares
     * from the seed, with a numeric Jacobian.
     *
     * @param toolPose the tool pose in base coordinates
     * @param seed     the joints to start from (the robot's joints when null or undefined)
     * @return joints whose tool pose is toolPose, or null when the pose is undefined or the solve
     *         does not converge (e.g. the pose is out of reach)
     */
    public static JointPositionVector inverse(Pose6d toolPose, JointPositionVector seed) {
        if (toolPose == null || hasNaN(toolPose.toArray())) {
            return null;
        }
        JointPositionVector start = seed == null || seed.isUndefined() ? getJoints() : seed;
        Transform3D flange = Pose6dTransformUtils.getTransform3D(toolPose);
        Transform3D inverseTcp = new Transform3D();
        inverseTcp.invert(Pose6dTransformUtils.getTransform3D(getTcpOffset()));
        flange.mul(inverseTcp);
        Matrix4d target = new Matrix4d();
        flange.get(target);

        double[] q = new double[6];
        for (int i = 0; i < 6; i++) {
            q[i] = start.getJoint(i);
        }
        double[] r = residual(q, target);
        double cost = dot(r, r);
        double damping = 1e-4;
        for (int iteration = 0; iteration < MAX_ITERATIONS && cost >= TOLERANCE * TOLERANCE; iteration++) {
            double[][] j = jacobian(q, r, target);
            double[] step = dampedStep(j, r, damping);
            double largest = 0;
            for (double s : step) {
                largest = Math.max(largest, Math.abs(s));
            }
            double scale = largest > MAX_STEP ? MAX_STEP / largest : 1.0;
            double[] next = new double[6];
            for (int i = 0; i < 6; i++) {
                next[i] = q[i] + scale * step[i];
            }
            double[] nextR = residual(next, target);
            double nextCost = dot(nextR, nextR);
            if (nextCost < cost) {
                q = next;
                r = nextR;
                cost = nextCost;
                damping = Math.max(damping / 10, 1e-12);
            } else {
                damping *= 10;
                if (damping > 1e8) {
                    break;
                }
            }
        }
        if (!(cost < TOLERANCE * TOLERANCE)) {
            return null;
        }
        return new JointPositionVector(q[0], q[1], q[2], q[3], q[4], q[5]);
    }

    /** Position error and rotation error (rotation vector of R * Rtarget^T) of the flange. */
    private static double[] residual(double[] q, Matrix4d target) {
        Matrix4d m = new Matrix4d();
        CALIBRATION.getBaseToEnd(new JointPositionVector(q[0], q[1], q[2], q[3], q[4], q[5])).get(m);
        Matrix3d rotation = new Matrix3d(m.m00, m.m01, m.m02, m.m10, m.m11, m.m12, m.m20, m.m21, m.m22);
        Matrix3d targetTransposed = new Matrix3d(target.m00, target.m10, target.m20,
                target.m01, target.m11, target.m21, target.m02, target.m12, target.m22);
        rotation.mul(targetTransposed);
        Vector3d rot = RotationVectors.toRotationVector(rotation);
        return new double[] {m.m03 - target.m03, m.m13 - target.m13, m.m23 - target.m23, rot.x, rot.y, rot.z};
    }

    /** Forward-difference Jacobian of the residual, 6 x 6 (row: residual, column: joint). */
    private static double[][] jacobian(double[] q, double[] r, Matrix4d target) {
        double[][] j = new double[6][6];
        for (int col = 0; col < 6; col++) {
            double[] qh = q.clone();
            qh[col] += JACOBIAN_STEP;
            double[] rh = residual(qh, target);
            for (int row = 0; row < 6; row++) {
                j[row][col] = (rh[row] - r[row]) / JACOBIAN_STEP;
            }
        }
        return j;
    }

    /** Damped least squares step: -J^T (J J^T + damping I)^-1 r. */
    private static double[] dampedStep(double[][] j, double[] r, double damping) {
        double[][] m = new double[6][7];
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                double sum = 0;
                for (int k = 0; k < 6; k++) {
                    sum += j[row][k] * j[col][k];
                }
                m[row][col] = sum + (row == col ? damping : 0);
            }
            m[row][6] = r[row];
        }
        double[] y = solve(m);
        double[] step = new double[6];
        for (int col = 0; col < 6; col++) {
            double sum = 0;
            for (int row = 0; row < 6; row++) {
                sum += j[row][col] * y[row];
            }
            step[col] = -sum;
        }
        return step;
    }

    /** Gaussian elimination with partial pivoting of an n x (n + 1) augmented matrix. */
    private static double[] solve(double[][] m) {
        int n = m.length;
        for (int c = 0; c < n; c++) {
            int pivot = c;
            for (int row = c + 1; row < n; row++) {
                if (Math.abs(m[row][c]) > Math.abs(m[pivot][c])) {
                    pivot = row;
                }
            }
            double[] swap = m[c];
            m[c] = m[pivot];
            m[pivot] = swap;
            for (int row = c + 1; row < n; row++) {
                double f = m[row][c] / m[c][c];
                for (int k = c; k <= n; k++) {
                    m[row][k] -= f * m[c][k];
                }
            }
        }
        double[] x = new double[n];
        for (int row = n - 1; row >= 0; row--) {
            double sum = m[row][n];
            for (int k = row + 1; k < n; k++) {
                sum -= m[row][k] * x[k];
            }
            x[row] = sum / m[row][row];
        }
        return x;
    }

    private static double dot(double[] a, double[] b) {
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += a[i] * b[i];
        }
        return sum;
    }

    private static boolean hasNaN(double[] values) {
        for (double v : values) {
            if (Double.isNaN(v)) {
                return true;
            }
        }
        return false;
    }
}
