/* Stand-in of the host program (not the host itself): the host's speed value. */
package com.ur.host.values;

import com.ur.urcap.api.domain.value.simple.Speed;

/**
 * A speed kept in millimetres per second.
 */
public final class SpeedValue implements Speed {

    private final double mmPerSecond;

    public SpeedValue(double value, Unit unit) {
        // The unit is ignored in this stub, so the value is kept as given, unlike the host, which
        // reads it in that unit.
        this.mmPerSecond = value;
    }

    public double getMmPerSecond() {
        return mmPerSecond;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SpeedValue && Double.compare(mmPerSecond, ((SpeedValue) o).mmPerSecond) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(mmPerSecond);
    }

    @Override
    public String toString() {
        return mmPerSecond + " mm/s";
    }
}
