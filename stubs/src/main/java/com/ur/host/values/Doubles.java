/* Stand-in of the host program (not the host itself): value equality of doubles and unit conversion. */
package com.ur.host.values;

import com.ur.urcap.api.domain.value.simple.Angle;
import com.ur.urcap.api.domain.value.simple.Length;

/**
 * Equality and hash of double arrays (NaN equals NaN, 0.0 equals -0.0) and unit conversion.
 */
final class Doubles {

    private Doubles() {
    }

    static boolean same(double[] a, double[] b) {
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (!(a[i] == b[i] || (Double.isNaN(a[i]) && Double.isNaN(b[i])))) {
                return false;
            }
        }
        return true;
    }

    static int hash(double[] values) {
        int h = 1;
        for (double v : values) {
            h = 31 * h + Double.hashCode(v == 0.0 ? 0.0 : v);
        }
        return h;
    }

    static double toMetres(double value, Length.Unit unit) {
        return unit == Length.Unit.MM ? value / 1000.0 : value;
    }

    static double fromMetres(double metres, Length.Unit unit) {
        return unit == Length.Unit.MM ? metres * 1000.0 : metres;
    }

    static double toRadians(double value, Angle.Unit unit) {
        return unit == Angle.Unit.DEG ? Math.toRadians(value) : value;
    }

    static double fromRadians(double radians, Angle.Unit unit) {
        return unit == Angle.Unit.DEG ? Math.toDegrees(radians) : radians;
    }
}
