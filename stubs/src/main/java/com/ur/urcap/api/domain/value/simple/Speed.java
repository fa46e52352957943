/* Stand-in of the host program (not the host itself): the plug-in API's speed value. */
package com.ur.urcap.api.domain.value.simple;

/**
 * A speed.
 */
public interface Speed {

    /**
     * Speed units.
     */
    enum Unit {
        MM_S
    }
}
