/* Stand-in of the host program (not the host itself): the host's six joint positions value. */
package com.ur.host.values;

import com.ur.urcap.api.domain.value.jointposition.JointPosition;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;

/**
 * Six joint angles kept in radians; equal when all six are equal (NaN equals NaN).
 */
public final class JointPositionsValue implements JointPositions {

    private final double[] radians;

    public JointPositionsValue(double[] radians) {
        if (radians.length != 6) {
            throw new IllegalArgumentException("Six joints expected, got " + radians.length);
        }
        this.radians = radians.clone();
    }

    @Override
    public JointPosition[] getAllJointPositions() {
        JointPosition[] result = new JointPosition[6];
        for (int i = 0; i < 6; i++) {
            result[i] = new JointPositionValue(radians[i]);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JointPositionsValue && Doubles.same(radians, ((JointPositionsValue) o).radians);
    }

    @Override
    public int hashCode() {
        return Doubles.hash(radians);
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(radians);
    }
}
