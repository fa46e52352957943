/* Stand-in of the host program (not the host itself): the host's length value. */
package com.ur.host.values;

import com.ur.polyscope.valueobjects.Length;

/**
 * A length kept in metres.
 */
public final class LengthValue extends Length {

    private final double metres;

    public LengthValue(double value, Unit unit) {
        this.metres = Doubles.toMetres(value, unit);
    }

    @Override
    public double getAs(Unit unit) {
        return Doubles.fromMetres(metres, unit);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LengthValue
                && Doubles.same(new double[] {metres}, new double[] {((LengthValue) o).metres});
    }

    @Override
    public int hashCode() {
        return Doubles.hash(new double[] {metres});
    }

    @Override
    public String toString() {
        return (metres * 1000.0) + " mm";
    }
}
