/* Stand-in of the host program (not the host itself): conversion between rotation vectors and rotation matrices. */
package com.ur.host.values;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

/**
 * Rotation vector (axis times angle in radians) to rotation matrix and back, also at angle 0
 * and at angle pi.
 */
public final class RotationVectors {

    private RotationVectors() {
    }

    /**
     * @return the rotation matrix of the rotation vector (identity for the zero vector; NaN stays NaN)
     */
    public static Matrix3d toMatrix(double rx, double ry, double rz) {
        Matrix3d m = new Matrix3d();
        double angle = Math.sqrt(rx * rx + ry * ry + rz * rz);
        if (Double.isNaN(angle)) {
            m.setRow(0, Double.NaN, Double.NaN, Double.NaN);
            m.setRow(1, Double.NaN, Double.NaN, Double.NaN);
            m.setRow(2, Double.NaN, Double.NaN, Double.NaN);
        } else if (angle == 0.0) {
            m.setIdentity();
        } else {
            m.set(new AxisAngle4d(rx / angle, ry / angle, rz / angle, angle));
        }
        return m;
    }

    /**
     * @return the rotation vector of a rotation matrix, its angle from 0 to pi
     */
    public static Vector3d toRotationVector(Matrix3d m) {
        // s = 2 sin(angle) * axis, trace = 1 + 2 cos(angle)
        double sx = m.m21 - m.m12;
        double sy = m.m02 - m.m20;
        double sz = m.m10 - m.m01;
        double sinAngle = 0.5 * Math.sqrt(sx * sx + sy * sy + sz * sz);
        double cosAngle = 0.5 * (m.m00 + m.m11 + m.m22 - 1.0);
        double angle = Math.atan2(sinAngle, cosAngle);
        if (Double.isNaN(angle)) {
            return new Vector3d(Double.NaN, Double.NaN, Double.NaN);
        }
        if (sinAngle == 0.0 && cosAngle > 0) {
            return new Vector3d(0, 0, 0);
        }
        if (cosAngle >= 0) {
            double f = angle / (2.0 * sinAngle);
            return new Vector3d(sx * f, sy * f, sz * f);
        }
        // Near pi the skew part vanishes: take the axis from the symmetric part,
        // (R + R^T) / 2 - cos * I = (1 - cos) * axis * axis^T, and its sign from the skew part.
        double oneMinusCos = 1.0 - cosAngle;
        double[][] b = {
            {m.m00 - cosAngle, 0.5 * (m.m01 + m.m10), 0.5 * (m.m02 + m.m20)},
            {0.5 * (m.m10 + m.m01), m.m11 - cosAngle, 0.5 * (m.m12 + m.m21)},
            {0.5 * (m.m20 + m.m02), 0.5 * (m.m21 + m.m12), m.m22 - cosAngle}};
        int k = 0;
        for (int i = 1; i < 3; i++) {
            if (b[i][i] > b[k][k]) {
                k = i;
            }
        }
        double nk = Math.sqrt(Math.max(b[k][k], 0.0) / oneMinusCos);
        Vector3d axis = new Vector3d(b[0][k], b[1][k], b[2][k]);
        axis.scale(1.0 / (oneMinusCos * nk));
        axis.normalize();
        double sign = axis.x * sx + axis.y * sy + axis.z * sz;
        if (sign < 0 || (sign == 0 && firstNonZero(axis) < 0)) {
            axis.negate();
        }
        axis.scale(angle);
        return axis;
    }

    private static double firstNonZero(Vector3d v) {
        if (Math.abs(v.x) > 1e-12) {
            return v.x;
        }
        if (Math.abs(v.y) > 1e-12) {
            return v.y;
        }
        return v.z;
    }
}
