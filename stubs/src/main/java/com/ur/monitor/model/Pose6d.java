/* Stand-in of the host program (not the host itself): a pose of position and rotation vector. */
package com.ur.monitor.model;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

/**
 * A pose: x, y, z in metres and a rotation vector rx, ry, rz in radians (axis times angle).
 * Built from null it is undefined (all NaN). toString() is the script pose literal
 * {@code p[x, y, z, rx, ry, rz]} (plain decimals, at most 15 of them).
 */
public class Pose6d {

    /** Decimals written by toString (metres and radians). */
    private static final int DECIMALS = 15;

    private final double x;
    private final double y;
    private final double z;
    private final double rx;
    private final double ry;
    private final double rz;

    /**
     * The zero pose.
     */
    public Pose6d() {
        this(0, 0, 0, 0, 0, 0);
    }

    /**
     * @param values x, y, z, rx, ry, rz; null gives the undefined pose (all NaN)
     */
    public Pose6d(double[] values) {
        this(values == null ? Double.NaN : values[0], values == null ? Double.NaN : values[1],
                values == null ? Double.NaN : values[2], values == null ? Double.NaN : values[3],
                values == null ? Double.NaN : values[4], values == null ? Double.NaN : values[5]);
    }

    /**
     * @param position x, y, z; null gives NaN
     * @param rotation the rotation vector; null gives NaN
     */
    public Pose6d(Tuple3d position, Tuple3d rotation) {
        this(position == null ? Double.NaN : position.x, position == null ? Double.NaN : position.y,
                position == null ? Double.NaN : position.z, rotation == null ? Double.NaN : rotation.x,
                rotation == null ? Double.NaN : rotation.y, rotation == null ? Double.NaN : rotation.z);
    }

    private Pose6d(double x, double y, double z, double rx, double ry, double rz) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.rx = rx;
        this.ry = ry;
        this.rz = rz;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getRX() {
        return rx;
    }

    public double getRY() {
        return ry;
    }

    public double getRZ() {
        return rz;
    }

    /**
     * @return a new array x, y, z, rx, ry, rz
     */
    public double[] toArray() {
        return new double[] {x, y, z, rx, ry, rz};
    }

    /**
     * @return a new point x, y, z
     */
    public Point3d getPos() {
        return new Point3d(x, y, z);
    }

    /**
     * @return a new point holding the rotation vector rx, ry, rz
     */
    public Point3d getRot() {
        return new Point3d(rx, ry, rz);
    }

    @Override
    public String toString() {
        return "p[" + format(x) + ", " + format(y) + ", " + format(z) + ", "
                + format(rx) + ", " + format(ry) + ", " + format(rz) + "]";
    }

    private static String format(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return Double.toString(d);
        }
        BigDecimal rounded = BigDecimal.valueOf(d).setScale(DECIMALS, RoundingMode.HALF_EVEN).stripTrailingZeros();
        if (rounded.signum() == 0) {
            return "0.0";
        }
        String text = rounded.toPlainString();
        return text.indexOf('.') < 0 ? text + ".0" : text;
    }
}
