/* Stand-in of the host program (not the host itself): the host's pose value. */
package com.ur.host.values;

import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.simple.Angle;
import com.ur.urcap.api.domain.value.simple.Length;

/**
 * A pose kept in metres and radians; equal to another pose with the same six values.
 */
public final class PoseValue implements Pose {

    private final double[] values;

    public PoseValue(double x, double y, double z, double rx, double ry, double rz) {
        this.values = new double[] {x, y, z, rx, ry, rz};
    }

    @Override
    public double[] toArray(Length.Unit lengthUnit, Angle.Unit angleUnit) {
        double[] result = new double[6];
        for (int i = 0; i < 3; i++) {
            result[i] = Doubles.fromMetres(values[i], lengthUnit);
            result[i + 3] = Doubles.fromRadians(values[i + 3], angleUnit);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PoseValue && Doubles.same(values, ((PoseValue) o).values);
    }

    @Override
    public int hashCode() {
        return Doubles.hash(values);
    }

    @Override
    public String toString() {
        return "p[" + values[0] + ", " + values[1] + ", " + values[2] + ", "
                + values[3] + ", " + values[4] + ", " + values[5] + "]";
    }
}
