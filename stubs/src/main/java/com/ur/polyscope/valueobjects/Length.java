/* Stand-in of the host program (not the host itself): the host's own length value type. */
package com.ur.polyscope.valueobjects;

/**
 * The host's length value; the plug-in API length with the host's implementations below it
 * (see com.ur.host.Values.lengthMm).
 */
public abstract class Length implements com.ur.urcap.api.domain.value.simple.Length {
}
