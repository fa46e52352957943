/* Stand-in of the host program (not the host itself): the host's pose factory. */
package com.ur.host.values;

import com.ur.urcap.api.domain.PoseFactory;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.simple.Angle;
import com.ur.urcap.api.domain.value.simple.Length;

/**
 * Creates poses, converting to metres and radians.
 */
public class HostPoseFactory implements PoseFactory {

    @Override
    public Pose createPose(double x, double y, double z, double rx, double ry, double rz,
                           Length.Unit lengthUnit, Angle.Unit angleUnit) {
        return new PoseValue(Doubles.toMetres(x, lengthUnit), Doubles.toMetres(y, lengthUnit),
                Doubles.toMetres(z, lengthUnit), Doubles.toRadians(rx, angleUnit),
                Doubles.toRadians(ry, angleUnit), Doubles.toRadians(rz, angleUnit));
    }
}
