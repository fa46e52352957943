/* Stand-in of the host program (not the host itself): the plug-in API's acceleration value. */
package com.ur.urcap.api.domain.value.simple;

/**
 * An acceleration.
 */
public interface Acceleration {

    /**
     * Acceleration units.
     */
    enum Unit {
        MM_S2
    }
}
