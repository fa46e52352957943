/* Stand-in of the host program (not the host itself): the plug-in API's factory of simple values. */
package com.ur.urcap.api.domain.value.simple;

/**
 * Creates speeds and accelerations.
 */
public interface SimpleValueFactory {

    Speed createSpeed(double value, Speed.Unit unit);

    Acceleration createAcceleration(double value, Acceleration.Unit unit);
}
