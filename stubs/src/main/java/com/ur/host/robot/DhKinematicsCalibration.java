/* Stand-in of the host program (not the host itself): a kinematics calibration by standard DH parameters. */
package com.ur.host.robot;

import com.ur.monitor.model.JointPositionVector;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.view.constants.dev.CalibrationStatus;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4d;

/**
 * Standard Denavit-Hartenberg forward kinematics: base-to-end is the product over the joints of
 * Rz(q + deltaTheta) Tz(d) Tx(a) Rx(alpha).
 */
public class DhKinematicsCalibration implements KinematicsCalibration {

    private final double[] deltaTheta;
    private final double[] a;
    private final double[] d;
    private final double[] alpha;
    private final int[] jointChecksum;
    private final CalibrationStatus status;
    private final boolean validChecksum;

    public DhKinematicsCalibration(double[] deltaTheta, double[] a, double[] d, double[] alpha,
                                   int[] jointChecksum, CalibrationStatus status, boolean validChecksum) {
        this.deltaTheta = deltaTheta.clone();
        this.a = a.clone();
        this.d = d.clone();
        this.alpha = alpha.clone();
        this.jointChecksum = jointChecksum == null ? null : jointChecksum.clone();
        this.status = status;
        this.validChecksum = validChecksum;
    }

    /**
     * @return one checksum per joint, computed from that joint's four parameters
     */
    public static int[] checksums(double[] deltaTheta, double[] a, double[] d, double[] alpha) {
        int[] sums = new int[deltaTheta.length];
        for (int i = 0; i < sums.length; i++) {
            sums[i] = java.util.Arrays.hashCode(new double[] {deltaTheta[i], a[i], d[i], alpha[i]});
        }
        return sums;
    }

    @Override
    public double[] getDeltaTheta() {
        return deltaTheta.clone();
    }

    @Override
    public double[] getA() {
        return a.clone();
    }

    @Override
    public double[] getD() {
        return d.clone();
    }

    @Override
    public double[] getAlpha() {
        return alpha.clone();
    }

    @Override
    public int[] getJointChecksum() {
        return jointChecksum == null ? null : jointChecksum.clone();
    }

    @Override
    public CalibrationStatus getStatus() {
        return status;
    }

    @Override
    public boolean isValidChecksum() {
        return validChecksum;
    }

    @Override
    public Transform3D getBaseToEnd(JointPositionVector joints) {
        Matrix4d result = new Matrix4d();
        result.setIdentity();
        Matrix4d link = new Matrix4d();
        for (int i = 0; i < 6; i++) {
            double theta = joints.getJoint(i) + deltaTheta[i];
            double ct = Math.cos(theta);
            double st = Math.sin(theta);
            double ca = Math.cos(alpha[i]);
            double sa = Math.sin(alpha[i]);
            link.setRow(0, ct, -st * ca, st * sa, a[i] * ct);
            link.setRow(1, st, ct * ca, -ct * sa, a[i] * st);
            link.setRow(2, 0, sa, ca, d[i]);
            link.setRow(3, 0, 0, 0, 1);
            result.mul(link);
        }
        return new Transform3D(result);
    }
}
