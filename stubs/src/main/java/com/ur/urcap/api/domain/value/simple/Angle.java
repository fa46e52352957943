/* Stand-in of the host program (not the host itself): the plug-in API's angle value. */
package com.ur.urcap.api.domain.value.simple;

/**
 * An angle.
 */
public interface Angle {

    /**
     * Angle units.
     */
    enum Unit {
        DEG, RAD
    }
}
