/* Stand-in of the host program (not the host itself): the host's acceleration value. */
package com.ur.host.values;

import com.ur.urcap.api.domain.value.simple.Acceleration;

/**
 * An acceleration kept in millimetres per second squared.
 */
public final class AccelerationValue implements Acceleration {

    private final double mmPerSecond2;

    public AccelerationValue(double value, Unit unit) {
        // The unit is ignored in this stub, so the value is kept as given, unlike the host, which
        // reads it in that unit.
        this.mmPerSecond2 = value;
    }

    public double getMmPerSecond2() {
        return mmPerSecond2;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AccelerationValue
                && Double.compare(mmPerSecond2, ((AccelerationValue) o).mmPerSecond2) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(mmPerSecond2);
    }

    @Override
    public String toString() {
        return mmPerSecond2 + " mm/s^2";
    }
}
