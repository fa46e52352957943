/* Stand-in of the host program (not the host itself): the host's factory of speeds and accelerations. */
package com.ur.host.values;

import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;
import com.ur.urcap.api.domain.value.simple.Speed;

/**
 * Creates speeds and accelerations.
 */
public class HostSimpleValueFactory implements SimpleValueFactory {

    @Override
    public Speed createSpeed(double value, Speed.Unit unit) {
        return new SpeedValue(value, unit);
    }

    @Override
    public Acceleration createAcceleration(double value, Acceleration.Unit unit) {
        return new AccelerationValue(value, unit);
    }
}
