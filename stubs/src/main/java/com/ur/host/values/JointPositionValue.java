/* Stand-in of the host program (not the host itself): the host's single joint position value. */
package com.ur.host.values;

import com.ur.urcap.api.domain.value.jointposition.JointPosition;
import com.ur.urcap.api.domain.value.simple.Angle;

/**
 * One joint angle kept in radians.
 */
public final class JointPositionValue implements JointPosition {

    private final double radians;

    public JointPositionValue(double radians) {
        this.radians = radians;
    }

    @Override
    public double getPosition(Angle.Unit unit) {
        return Doubles.fromRadians(radians, unit);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JointPositionValue
                && Doubles.same(new double[] {radians}, new double[] {((JointPositionValue) o).radians});
    }

    @Override
    public int hashCode() {
        return Doubles.hash(new double[] {radians});
    }

    @Override
    public String toString() {
        return radians + " rad";
    }
}
