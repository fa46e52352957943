/* Stand-in of the host program (not the host itself): the plug-in API's length value. */
package com.ur.urcap.api.domain.value.simple;

/**
 * A length.
 */
public interface Length {

    /**
     * Length units.
     */
    enum Unit {
        M, MM
    }

    /**
     * @return the length in the given unit
     */
    double getAs(Unit unit);
}
