/* Stand-in of the host program (not the host itself): the units of the host's number fields. */
package com.ur.swing.units;

/**
 * Unit converters. The host shows lengths in millimetres.
 */
public final class Units {

    private static final UnitConverter MM = new UnitConverter() {
        @Override
        public String getSymbol() {
            return "mm";
        }

        @Override
        public double convert(double displayValue) {
            return displayValue;
        }
    };

    private Units() {
    }

    /** Millimetres: the displayed length is already in millimetres. */
    public static UnitConverter getMmConverter() {
        return MM;
    }
}
